/*
 * Lists time types (number and name) for selection, with a search filter. values holds what is
 * shown and allValues keeps the full list given at construction; count, item, id and row rendering
 * all read values. getFilter returns one lazily built filter that matches the name as text or the
 * number exactly. Its result replaces values and refreshes the view, while the superclass's own
 * list stays as constructed.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;

import java.util.ArrayList;
import java.util.List;

public class TimeTypesArrayAdapter extends ArrayAdapter<TimeTypeModel> {
    /**
     * Public and swapped by the filter, so readers see the current filtered list, not necessarily
     * all time types.
     */
    public List<TimeTypeModel> values;
    /**
     * Full list; every search starts from it, and an empty search restores it.
     */
    private final List<TimeTypeModel> allValues;
    private final Context context;
    private Filter filter;

    public TimeTypesArrayAdapter(Context context, List<TimeTypeModel> values) {
        super(context, R.layout.absences_timetypes, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    /**
     * Counts values so the view size follows the filter.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public TimeTypeModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from TimeTypeModel's hashCode.
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // New row per call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.absences_timetypes_row, parent, false);

        TimeTypeModel timeTypeModel = values.get(position);

        TextView textViewNr = (TextView) rowView.findViewById(R.id.absences_timetypes_row_nr);
        TextView textViewName = (TextView) rowView.findViewById(R.id.absences_timetypes_row_name);

        // Odd positions get the alternate background.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textViewNr.setText(String.valueOf(timeTypeModel.getNr()));
        textViewName.setText(timeTypeModel.getName());

        return rowView;
    }

    @Override
    public Filter getFilter() {

        // Built on first use and reused afterwards.
        if (filter == null) {
            filter = new TimeTypesFilter();
        }

        return filter;
    }

    /**
     * Keeps time types whose name contains the typed text ignoring case, or whose number matches
     * it exactly.
     */
    private class TimeTypesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            //perform the filtering
            if (constraint == null || constraint.length() == 0) {
                // Android runs this off the UI thread. A null or empty constraint restores the
                // full list.
                results.values = allValues;
                // The original list object is handed back unchanged rather than copied.
                results.count = allValues.size();
            } else {
                // Example: typing "5" keeps number 5 and any type whose name contains "5", while
                // number 15 is kept only through its name. Lowercasing uses the default locale.
                List<TimeTypeModel> filterList = new ArrayList<TimeTypeModel>();

                for (TimeTypeModel timeTypeModel : allValues) {
                    if (timeTypeModel.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || String.valueOf(timeTypeModel.getNr()).equals(constraint.toString())) {
                        filterList.add(timeTypeModel);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //results are the values, return to the main list
            values = (List<TimeTypeModel>) results.values;

            // Called on the UI thread once values holds the result, so the redraw uses the
            // filtered data.
            notifyDataSetChanged();
        }
    }
}
