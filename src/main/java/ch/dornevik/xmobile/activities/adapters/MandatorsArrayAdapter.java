/*
 * Shows mandators as rows with a number and two name lines, and filters them by a search text.
 * values holds the rows currently shown and allValues the constructor's list. CustomerFilter
 * builds a new list from allValues and publishResults assigns it to values, which getCount,
 * getItem, getItemId and getView all read.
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
import ch.dornevik.xmobile.databasehandler.model.MandatorModel;

import java.util.ArrayList;
import java.util.List;

public class MandatorsArrayAdapter extends ArrayAdapter<MandatorModel> implements Filterable {

    private final Context context;
    public List<MandatorModel> values;
    private Filter filter;
    private final List<MandatorModel> allValues;

    public MandatorsArrayAdapter(Context context, List<MandatorModel> values) {
        super(context, R.layout.mandators_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    /**
     * Overridden so the row count follows the filtered values rather than the base adapter's list.
     */
    public int getCount() {
        return values.size();
    }

    public MandatorModel getItem(int i) {
        return values.get(i);
    }

    public long getItemId(int i) {
        return values.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so even rows keep the layout's default background
        // and nothing from a previous row survives.
        View rowView = inflater.inflate(R.layout.mandators_list_row, parent, false);
        final MandatorModel org_item = values.get(position);
        TextView tv_nr = (TextView) rowView.findViewById(R.id.mandators_list_row_nr);
        TextView tv_name = (TextView) rowView.findViewById(R.id.mandators_list_row_name);
        TextView tv_name1 = (TextView) rowView.findViewById(R.id.mandators_list_row_name1);

        //Even or odd row (for other background color)
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        tv_nr.setText(org_item.getNr()+"");
        tv_name.setText(org_item.getName());
        tv_name1.setText(org_item.getName1());

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused, so later calls share the same filter.
        if (filter == null)
            filter = new CustomerFilter();
        return filter;
    }

    private class CustomerFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns the full list of mandators.
            if (constraint != null && constraint.length() != 0) {
                List<MandatorModel> filterList = new ArrayList<>();
                // Iterates the full list, not the last filter result.
                for (MandatorModel tmpItem : allValues) {
                    // Name and name1 match as case-insensitive substrings, but the number must
                    // equal the whole constraint: "12" matches number 12 through this clause, not
                    // 120 or 312.
                    if (tmpItem.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || tmpItem.getName1().toLowerCase().contains(constraint.toString().toLowerCase())
                            || String.valueOf(tmpItem.getNr()).equals(constraint.toString())
                            ) {
                        filterList.add(tmpItem);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            } else {
                results.values = allValues;
                results.count = allValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filter result replaces values; with an empty constraint this is the allValues
            // list itself.
            values = (List<MandatorModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
