/*
 * Shows dump sites in a searchable list with number, description and address. values holds what
 * the list currently displays, and originalValues keeps the list given to the constructor.
 * getCount, getItem, getItemId and getView all read values, so a filter result takes effect
 * everywhere. DumpsFilter builds a matching sublist from originalValues, and publishResults swaps
 * it into values and tells the list to redraw.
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
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class DumpsArrayAdapter extends ArrayAdapter<DumpModel> {

    private final Context context;
    /**
     * This field is public and is replaced by each filter result, so outside code reading it sees
     * the current filtered list, not the full one.
     */
    public List<DumpModel> values;
    private Filter filter;
    /**
     * Starts as the same list object as values and is never reassigned, so changes made to that
     * list from outside also change what the filter searches.
     */
    private final List<DumpModel> originalValues;

    public DumpsArrayAdapter(Context context, List<DumpModel> values) {
        super(context, R.layout.dumps_list, values);
        this.context = context;
        this.values = values;
        this.originalValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public DumpModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow DumpModel.hashCode, so they are only as stable and distinct as that hash.
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dumps_list_row, parent, false);
        DumpModel dumpModel = values.get(position);

        TextView rownumber = (TextView) rowView.findViewById(R.id.dumps_list_row_nr);
        TextView rowdescription = (TextView) rowView.findViewById(R.id.dumps_list_row_description);
        TextView rowaddress = (TextView) rowView.findViewById(R.id.dumps_list_row_address);

        //set here every second row a different background with
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        rownumber.setText(String.valueOf(dumpModel.getNr()));
        rowdescription.setText(dumpModel.getDescription());
        rowaddress.setText(Helper.getAddress(", ", "", "", dumpModel.getName1(),
                dumpModel.getName2(), dumpModel.getStreet(), dumpModel.getZip(),
                dumpModel.getCity(), dumpModel.getCountry()));

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once on first request and reused by later calls.
        if (filter == null) {
            filter = new DumpsFilter();
        }
        return filter;
    }


    private class DumpsFilter extends Filter {


        /**
         * Android's Filter runs this on a worker thread, so it only reads originalValues and
         * builds a new list, leaving values untouched until publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Filtering reads originalValues, the list passed to the constructor, so every filter
            // starts from the full list, and an empty constraint returns it as is.
            if (constraint == null || constraint.length() == 0) {
                result.values = originalValues;
                result.count = originalValues.size();
            } else {
                List<DumpModel> filterResultsData = new ArrayList<DumpModel>();

                for (DumpModel data : originalValues) {
                    // A dump matches if its description or city contains the text, ignoring case,
                    // or if its number equals the text exactly. For example, "12" matches number
                    // 12 but not 120 by number, although 120 still matches if "12" appears in its
                    // description or city. getDescription and getCity must not return null.
                    if(data.getDescription().toLowerCase().contains(constraint.toString().toLowerCase()) || String.valueOf(data.getNr()).equals(constraint.toString()) || data.getCity().toLowerCase().contains(constraint.toString().toLowerCase())){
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
            // Runs on the UI thread. FilterResults.values is an Object, so it is cast back to the
            // list type before it replaces values.
            values = (List<DumpModel>) results.values;
            notifyDataSetChanged();

        }
    }

}
