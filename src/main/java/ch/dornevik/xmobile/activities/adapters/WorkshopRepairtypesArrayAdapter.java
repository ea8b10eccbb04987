/*
 * Shows repair types as a checkable list that can be narrowed by a text filter. values is the list
 * currently shown, and allValues keeps the full list the filter searches. RepairTypesFilter swaps
 * values and refreshes the list. selectedNrs is the caller's list of chosen nrs: checkboxes add
 * and remove nrs in it directly, and getView reads it to restore each row's check state, so
 * selections outlive filtering. Callers read the result through getSelectedNrs or the public
 * field.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;

import java.util.ArrayList;
import java.util.List;

public class WorkshopRepairtypesArrayAdapter extends ArrayAdapter<WorkshopRepairTypeModel> implements Filterable {
    private final Context context;
    public List<WorkshopRepairTypeModel> values;
    public List<Integer> selectedNrs;
    /**
     * Starts as the same reference as values; the filter never changes it and only replaces
     * values.
     */
    private final List<WorkshopRepairTypeModel> allValues;
    private Filter filter;

    public WorkshopRepairtypesArrayAdapter(Context context, List<WorkshopRepairTypeModel> values, List<Integer> selectedNrs) {
        super(context, R.layout.workshop_repairtypes_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
        this.selectedNrs = selectedNrs;
    }

    /**
     * Overridden so the count, item and id follow the filtered values instead of the list given to
     * the superclass.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public WorkshopRepairTypeModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // the model's hash code serves as item id
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View rowView = inflater.inflate( R.layout.workshop_repairtypes_list_row, parent, false );

        final WorkshopRepairTypeModel entity = values.get( position );

        /*** defining objects ***/
        CheckBox isChecked = (CheckBox) rowView.findViewById(R.id.workshop_repairtypes_list_row_checkbox);
        TextView nr = rowView.findViewById(R.id.workshop_repairtypes_list_row_nr);
        TextView name = rowView.findViewById(R.id.workshop_repairtypes_list_row_name);

        /*** set list colors ***/
        if (position % 2 != 0) rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));

        // The listener is attached before setChecked, so restoring the state fires it; the
        // contains guard keeps that from adding a duplicate nr.
        isChecked.setOnCheckedChangeListener((buttonView, isChecked1) -> {
                    if (isChecked1) {
                        if (!selectedNrs.contains(entity.getNr())) {
                            selectedNrs.add(Integer.valueOf(entity.getNr()));
                        }
                    }else{
                        // Boxing to Integer makes this remove by value rather than by index.
                        selectedNrs.remove(Integer.valueOf(entity.getNr()));
                    }
        });

        // Check state comes from selectedNrs, not from the row view, so rows rebuilt after
        // scrolling or filtering keep their selection.
        isChecked.setChecked(selectedNrs.contains(entity.getNr()));
        nr.setText(String.valueOf(entity.getNr()));
        name.setText(entity.getTitle());

        return rowView;
    }

    /**
     * Clears the shared selection only; rows show it unchecked once getView rebuilds them.
     */
    public void UnmarkAll() {
        selectedNrs.clear();
    }

    public List<Integer> getSelectedNrs(){
        return selectedNrs;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every caller gets the same filter instance.
        if (filter == null) {
            filter = new RepairTypesFilter();
        }
        return filter;
    }

    private class RepairTypesFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            // A null or empty query restores the full list. Otherwise a row matches when its
            // title contains the query ignoring case, or its nr equals the query exactly, so "1"
            // matches nr 1 but not nr 12 by number.
            if (charSequence!=null && charSequence.length() != 0) {
                List<WorkshopRepairTypeModel> data = new ArrayList<>();
                for (WorkshopRepairTypeModel row : allValues) {
                    if (row.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())
                            || String.valueOf(row.getNr()).equals(charSequence.toString())) {
                        data.add(row);
                    }
                }
                filterResults.values = data;
                filterResults.count = data.size();
            }else{
                // An empty query hands back the full list itself, not a copy.
                filterResults.values = allValues;
                filterResults.count = allValues.size();
            }
            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread after filtering and swaps in the result list, which getCount,
            // getItem and getView then read.
            values = (List<WorkshopRepairTypeModel>) filterResults.values;
            notifyDataSetChanged();
        }
    }

}
