/*
 * Lists stock entries with name, stock amount with unit, and note, and narrows them by a search
 * text on name or note. getCount, getItem, getItemId and getView all read the values field. The
 * filter replaces values on each publish, while allValues stays the list given to the constructor,
 * so each search is run against the full list and never against an earlier result.
 * performFiltering runs on a worker thread and publishResults on the main thread, which swaps the
 * list in and triggers a redraw.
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
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.models.PackageItemStockModel;

import java.util.ArrayList;
import java.util.List;

public class PackageItemsStockArrayAdapter extends ArrayAdapter<PackageItemStockModel> implements Filterable {

    private final Context context;
    /**
     * The list now shown; it is public and reassigned by the filter, so it may stop matching the
     * list the superclass holds.
     */
    public List<PackageItemStockModel> values;
    /**
     * The constructor's list, never reassigned; an empty search returns this same object.
     */
    private final List<PackageItemStockModel> allValues;

    public PackageItemsStockArrayAdapter(Context context, List<PackageItemStockModel> values) {
        super(context, R.layout.packageitemsstock_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public PackageItemStockModel getItem(int position) {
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

        View rowView = inflater.inflate(R.layout.packageitemsstock_list_row, parent, false);
        PackageItemStockModel currentArticle = values.get(position);

        TextView textViewName = rowView.findViewById(R.id.packageitemsstock_list_row_name);
        TextView textViewStock = rowView.findViewById(R.id.packageitemsstock_list_row_stock);
        TextView textViewNote = rowView.findViewById(R.id.packageitemsstock_list_row_note);

        //color the row, to see every second
        if (position%2 != 0) {
            // Odd positions only; because each row is inflated anew, even rows need no reset.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }
        textViewName.setText(currentArticle.getName());
        // The stock goes through Helper.floatToString with 0 as its second argument, followed by a
        // space and the unit.
        textViewStock.setText(Helper.floatToString(currentArticle.getStock(), 0) + " " + currentArticle.getUnit());
        textViewNote.setText(currentArticle.getNote());

        return rowView;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Built once on first request and reused afterwards.
        if (filter == null) {
            filter = new PackageItemsStockFilter();
        }
        return filter;
    }

    private class PackageItemsStockFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list. Otherwise an item
            // matches when its name or its note contains the constraint, ignoring case.
            if (constraint != null && constraint.length() != 0) {
                List<PackageItemStockModel> packageItemStock = new ArrayList();
                for (PackageItemStockModel packageItemStockModel : allValues) {
                    if (
                            packageItemStockModel.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || packageItemStockModel.getNote().toLowerCase().contains(constraint.toString().toLowerCase())
                    ) {
                        packageItemStock.add(packageItemStockModel);
                    }
                }
                results.values = packageItemStock;
                results.count = packageItemStock.size();
            } else {
                results.values = allValues;
                results.count = allValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values is reassigned before notifyDataSetChanged so the redraw reads the new count
            // and items.
            values = (List<PackageItemStockModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
