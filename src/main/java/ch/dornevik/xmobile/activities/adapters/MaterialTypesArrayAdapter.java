/*
 * Shows material types as rows with number, description and short unit, and narrows them by a
 * search text. values is the currently shown list and originalValues the constructor's list.
 * VehicleFilter searches originalValues and publishResults replaces values. getCount, getItem,
 * getItemId and getView read values, so the view follows the filter.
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
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;

import java.util.ArrayList;
import java.util.List;

public class MaterialTypesArrayAdapter extends ArrayAdapter<MaterialTypeModel> {

    private final Context context;
    public List<MaterialTypeModel> values;
    private Filter filter;
    /**
     * Every filter pass searches this list, so narrowing never builds on an earlier search's
     * result.
     */
    private final List<MaterialTypeModel> originalValues;

    public MaterialTypesArrayAdapter(Context context, List<MaterialTypeModel> values) {
        super(context, R.layout.materialtypes_list, values);
        this.context = context;
        this.values = values;
        this.originalValues = values;
    }

    /**
     * Overridden so the count follows the filtered values rather than the base adapter's list.
     */
    public int getCount() {
        return values.size();
    }

    public MaterialTypeModel getItem(int i) {
        return values.get(i);
    }

    public long getItemId(int i) {
        // Ids are the model's hashCode values, not positions.
        return values.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated fresh, so only odd rows set the alternate background and even rows
        // keep the layout's default.
        View rowView = inflater.inflate(R.layout.materialtypes_list_row, parent, false);
        final MaterialTypeModel org_item = values.get(position);
        TextView tv_nr = (TextView) rowView.findViewById(R.id.materialtypes_list_row_nr);
        TextView tv_description = (TextView) rowView.findViewById(R.id.materialtypes_list_row_description);
        TextView tv_unit = (TextView) rowView.findViewById(R.id.materialtypes_list_row_unit);

        //Even or odd row (for other background color)
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        tv_nr.setText(org_item.getNr()+"");
        tv_description.setText(org_item.getDescription());
        tv_unit.setText(org_item.getUnitShort());

        return rowView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new VehicleFilter();
        return filter;
    }

    private class VehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns the full list given to the constructor.
            if (constraint != null && constraint.length() != 0) {
                List<MaterialTypeModel> filterList = new ArrayList<>();
                // Iterates the full list given to the constructor.
                for (MaterialTypeModel tmpItem : originalValues) {

                    // Unlike the mandator filter, the number matches as a substring: constraint
                    // "12" keeps numbers 12, 120 and 312. Lowercasing the constraint leaves digits
                    // unchanged. The unit clause tests getUnit, while the row displays
                    // getUnitShort.
                    if (String.valueOf(tmpItem.getNr()).contains(constraint.toString().toLowerCase())
                            || tmpItem.getDescription().toLowerCase().contains(constraint.toString().toLowerCase())
                            || tmpItem.getUnit().toLowerCase().contains(constraint.toString().toLowerCase())
                            ) {
                        filterList.add(tmpItem);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            } else {
                results.values = originalValues;
                results.count = originalValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty constraint puts originalValues itself back; otherwise values becomes the
            // new list built by performFiltering.
            values = (List<MaterialTypeModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
