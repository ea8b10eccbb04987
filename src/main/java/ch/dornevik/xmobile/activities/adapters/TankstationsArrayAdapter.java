/*
 * Displays tank stations as number, name and short name in a searchable list. values holds what is
 * shown and allValues keeps the full list from construction; count, item, id and row lookups all
 * read values. The single filter from getFilter matches text against the name, the short name or
 * the exact number. It then replaces values and notifies the view, leaving the superclass's own
 * list untouched.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.TankstationModel;

import java.util.ArrayList;
import java.util.List;

public class TankstationsArrayAdapter extends ArrayAdapter<TankstationModel> implements Filterable {
    /**
     * Public and reassigned by the filter, so outside code reading it gets the current filtered
     * list, which is not always the full one.
     */
    public List<TankstationModel> values;
    /**
     * Full list that every search starts from. It is also what an empty search restores.
     */
    private final List<TankstationModel> allValues;
    private final Context context;
    private Filter filter;

    public TankstationsArrayAdapter(Context context, List<TankstationModel> values) {
        super(context, R.layout.tankstations_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    /**
     * Counts the filtered values so the view's size follows the search.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public TankstationModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids derive from TankstationModel's hashCode, so equal hashes mean equal ids.
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated per call without reusing convertView, so the stripe below cannot
        // linger on an even row.
        View rowView = inflater.inflate(R.layout.tankstations_list_row, parent, false);

        TankstationModel tankstationModel = values.get(position);

        TextView textViewNr = (TextView) rowView.findViewById(R.id.tankstations_list_row_nr);
        TextView textViewName = (TextView) rowView.findViewById(R.id.tankstations_list_row_name);
        TextView textViewNameShort = (TextView) rowView.findViewById(R.id.tankstations_list_row_name_short);

        // Odd positions get the alternate background.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textViewNr.setText(String.valueOf(tankstationModel.getNr()));
        textViewName.setText(tankstationModel.getName());
        textViewNameShort.setText(tankstationModel.getNameShort());

        return rowView;
    }

    @Override
    public Filter getFilter() {

        // The filter is created lazily once and then reused.
        if (filter == null) {
            filter = new TankstationsFilter();
        }

        return filter;
    }

    /**
     * Keeps stations whose name or short name contains the typed text (ignoring case) or whose
     * number equals it exactly.
     */
    private class TankstationsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            //perform the filtering
            if (constraint == null || constraint.length() == 0) {
                // Android runs this off the UI thread. A null or empty constraint restores the
                // full list.
                results.values = allValues;
                // The full list object itself is returned, not a copy.
                results.count = allValues.size();
            } else {
                // Example: typing "12" keeps station number 12 and any station whose name or short
                // name contains "12". Station 120 is kept only through one of its names, because
                // the number must match in full.
                List<TankstationModel> filterList = new ArrayList<TankstationModel>();

                for (TankstationModel tankstationModel : allValues) {
                    if (tankstationModel.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || tankstationModel.getNameShort().toLowerCase().contains(constraint.toString().toLowerCase())
                            || String.valueOf(tankstationModel.getNr()).equals(constraint.toString())) {
                        filterList.add(tankstationModel);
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
            values = (List<TankstationModel>) results.values;

            // Runs on the UI thread after values has been replaced, so the redraw reads the
            // filtered list.
            notifyDataSetChanged();
        }
    }
}
