/*
 * Lists projects as number and name, and narrows them by a search text on the name or on the whole
 * number. getCount, getItem, getItemId and getView read the values field. The filter swaps values
 * for each result, while allValues keeps the list given to the constructor, so each search runs
 * over all projects. performFiltering runs on a worker thread and publishResults on the main
 * thread, where the list is replaced and the view redrawn.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.ProjectModel;

import java.util.ArrayList;
import java.util.List;

public class ProjectsArrayAdapter extends ArrayAdapter<ProjectModel> {

    private final Context context;
    /**
     * The list currently shown; public and reassigned by the filter, so it may no longer be the
     * superclass's list.
     */
    public List<ProjectModel> values;
    /**
     * The constructor's list, never reassigned; an empty search returns it as is.
     */
    private final List<ProjectModel> allValues;

    public ProjectsArrayAdapter(Context context, List<ProjectModel> values) {
        super(context, R.layout.projects_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public ProjectModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the model's hashCode.
        return values.get(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.projects_list_row, parent, false);
        ProjectModel currentProject = values.get(position);

        TextView textViewNr = rowView.findViewById(R.id.projects_list_row_nr);
        TextView textViewName = rowView.findViewById(R.id.projects_list_row_name);
        TextView textViewAdditionalInfo = rowView.findViewById(R.id.projects_list_row_additionalinfo);

        //color the row, to see every second
        if (position%2 != 0) {
            // Odd positions only; since rows are inflated anew, even ones keep the default
            // background.
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_each_second_row_background));
        }
        textViewNr.setText(String.valueOf(currentProject.getNr()));
        textViewName.setText(currentProject.getName());
        // The additional info line is always left empty.
        textViewAdditionalInfo.setText("");

        return rowView;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Made on first request and reused afterwards.
        if (filter == null) {
            filter = new VehicleFilter();
        }
        return filter;
    }

    private class VehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full, unfiltered list. The name matches by
            // case-insensitive substring and the number only as a whole, so "7" matches nr 7 but
            // not nr 17 by number.
            if (constraint != null && constraint.length() != 0) {
                List<ProjectModel> projects = new ArrayList();
                for (ProjectModel projectModel : allValues) {
                    if (
                            projectModel.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || String.valueOf(projectModel.getNr()).equals(constraint.toString().toLowerCase())
                    ) {
                        projects.add(projectModel);
                    }
                }
                results.values = projects;
                results.count = projects.size();
            } else {
                results.values = allValues;
                results.count = allValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Setting values before notifyDataSetChanged makes the redraw use the filtered list.
            values = (List<ProjectModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
