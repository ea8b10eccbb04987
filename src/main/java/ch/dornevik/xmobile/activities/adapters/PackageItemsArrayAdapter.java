/*
 * Lists package items with number, title and dimensions, and narrows them by a search text on the
 * title. getCount, getItem, getItemId and getView all read the values field, which the filter
 * replaces on each publish. allValues keeps the list handed in, so every search starts from all
 * items rather than from the previous result. Android runs performFiltering on a worker thread and
 * publishResults on the main thread, where the new list is swapped in and the view redrawn.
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
import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;

import java.util.ArrayList;
import java.util.List;

public class PackageItemsArrayAdapter extends ArrayAdapter<PackageItemModel> implements Filterable {

    private final Context context;
    /**
     * The currently shown list. It is public and reassigned by the filter, so it can differ from
     * the list the superclass holds.
     */
    public List<PackageItemModel> values;
    /**
     * The constructor's list, never reassigned; an empty search hands this same object back as the
     * result.
     */
    private final List<PackageItemModel> allValues;

    public PackageItemsArrayAdapter(Context context, List<PackageItemModel> values) {
        super(context, R.layout.packageitems_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public PackageItemModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the model's hashCode, so they depend on how the model defines it.
        return values.get(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.packageitems_list_row, parent, false);
        PackageItemModel currentArticle = values.get(position);

        TextView textViewNr = rowView.findViewById(R.id.packageitems_list_row_nr);
        TextView textViewTitle = rowView.findViewById(R.id.packageitems_list_row_title);
        TextView textViewDimensions = rowView.findViewById(R.id.packageitems_list_row_dimensions);

        //color the row, to see every second
        if (position%2 != 0) {
            // Odd positions only; rows are inflated fresh, so even rows need no reset.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }
        textViewNr.setText(String.valueOf(currentArticle.getNr()));
        // A title T with short title S reads "T (S)"; an empty short title shows T alone.
        textViewTitle.setText(currentArticle.getTitle() + (currentArticle.getTitleShort().isEmpty() ? "" : (" (" + currentArticle.getTitleShort() + ")")));
        textViewDimensions.setText(currentArticle.getDimensions());

        return rowView;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later search.
        if (filter == null) {
            filter = new PackageItemsFilter();
        }
        return filter;
    }

    private class PackageItemsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list. Otherwise items are
            // matched by a case-insensitive substring of the title only.
            if (constraint != null && constraint.length() != 0) {
                List<PackageItemModel> packageItems = new ArrayList();
                for (PackageItemModel packageItemModel : allValues) {
                    if (packageItemModel.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        packageItems.add(packageItemModel);
                    }
                }
                results.values = packageItems;
                results.count = packageItems.size();
            } else {
                results.values = allValues;
                results.count = allValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Assigning values before notifyDataSetChanged lets getCount and getView pick up the
            // new list on the redraw.
            values = (List<PackageItemModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
