/*
 * Presents efforts in a searchable list showing number, title, unit and text. Two references keep
 * the state: values is what the list shows now, and allValues is the full list from the
 * constructor. The count, item, id and row methods all read values, so a filter result changes
 * what they return. EffortsFilter computes matches from allValues on a worker thread, and
 * publishResults swaps the matches into values and redraws.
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
import ch.dornevik.xmobile.databasehandler.model.EffortModel;

import java.util.ArrayList;
import java.util.List;

public class EffortsArrayAdapter extends ArrayAdapter<EffortModel> {

    private final Context context;
    /**
     * Public and reassigned on each filter result, so outside readers get the filtered list rather
     * than the full one.
     */
    public List<EffortModel> values;
    /**
     * Begins as the very same list object as values and is never reassigned, so outside edits to
     * that list also change the filter's source.
     */
    private final List<EffortModel> allValues;
    private Filter filter;

    public EffortsArrayAdapter(Context context, List<EffortModel> values) {
        super(context, R.layout.efforts_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public EffortModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from EffortModel.hashCode, so two efforts with equal hashes share an id.
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.efforts_list_row, parent, false);
        EffortModel effortModel = values.get(position);

        TextView rownumber = rowView.findViewById(R.id.efforts_list_row_nr);
        TextView rowname = rowView.findViewById(R.id.efforts_list_row_name);
        TextView rowunit = rowView.findViewById(R.id.efforts_list_row_unit);
        TextView rowtext = rowView.findViewById(R.id.efforts_list_row_text);

        //set here every second row a different background with
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        rownumber.setText(String.valueOf(effortModel.getNr()));
        rowname.setText(effortModel.getTitle());
        rowunit.setText(effortModel.getUnit());
        rowtext.setText(effortModel.getText());

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // The filter is built lazily once; every later call returns the same instance.
        if (filter == null) {
            filter = new EffortsFilter();
        }
        return filter;
    }


    private class EffortsFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Filtering always reads the full list passed to the constructor, so an empty
            // constraint returns every effort.
            if (constraint == null || constraint.length() == 0) {
                result.values = allValues;
                result.count = allValues.size();
            } else {
                List<EffortModel> filterResultsData = new ArrayList<EffortModel>();

                for (EffortModel data : allValues) {
                    // An effort matches if its title or unit contains the text, ignoring case, or
                    // if its number equals the text exactly. For example, "5" matches number 5,
                    // and number 15 only if "5" appears in its title or unit. getTitle and getUnit
                    // must not return null.
                    if(data.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) || String.valueOf(data.getNr()).equals(constraint.toString()) || data.getUnit().toLowerCase().contains(constraint.toString().toLowerCase())){
                        filterResultsData.add(data);
                    }
                }
                result.values = filterResultsData;
                result.count = filterResultsData.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread with the result from performFiltering; the Object in
            // results.values is cast back to the effort list before replacing values.
            values = (List<EffortModel>) results.values;
            notifyDataSetChanged();

        }
    }

}
