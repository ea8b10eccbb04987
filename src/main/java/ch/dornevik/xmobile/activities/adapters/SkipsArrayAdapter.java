/*
 * Lists skips with number, name and a type text, and narrows them by a search text on the name or
 * on the exact number. getCount, getItem, getItemId and getView read the values field, which the
 * filter reassigns on publish. allValues stays the list from the constructor, so every search
 * starts again from all skips. Filtering runs on a worker thread, and the result is published on
 * the main thread, which swaps in the list and redraws.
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
import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.module.order.enums.SkipType;

import java.util.ArrayList;
import java.util.List;

public class SkipsArrayAdapter extends ArrayAdapter<SkipModel> implements Filterable {

    private final Context context;
    /**
     * The list on screen; public and replaced by the filter, so it can differ from the
     * superclass's list.
     */
    public List<SkipModel> values;
    /**
     * The constructor's list, never replaced; an empty search returns this same object.
     */
    private final List<SkipModel> allValues;

    public SkipsArrayAdapter(Context context, List<SkipModel> values) {
        super(context, R.layout.skips_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public SkipModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the model's hashCode.
        return values.get(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.skips_list_row, parent, false);
        SkipModel currentSkip = values.get(position);

        TextView textViewNr = rowView.findViewById(R.id.skips_list_row_nr);
        TextView textViewName = rowView.findViewById(R.id.skips_list_row_name);
        TextView textViewType = rowView.findViewById(R.id.skips_list_row_type);

        // set background color
        // color the row, to see every second
        if (position % 2 != 0) {
            // Odd positions only; because rows are inflated fresh, even rows need no reset.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // The number is shown as stored, so it is the same value the filter compares against.
        textViewNr.setText(currentSkip.getNr());
        textViewName.setText((currentSkip.getName()));
        // The type text comes from SkipType for the skip's type value.
        textViewType.setText(SkipType.getString(context, currentSkip.getSkipType()));

        return rowView;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Built on first request and kept for later searches.
        if (filter == null) {
            filter = new SkipFilter();
        }
        return filter;
    }

    private class SkipFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list. The name matches by
            // case-insensitive substring, while the number is compared with equals against the raw
            // constraint, so it must match exactly, including case.
            if (constraint != null && constraint.length() != 0) {
                List<SkipModel> skips = new ArrayList();
                for (SkipModel skipModel : allValues) {
                    if (
                        skipModel.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                        || skipModel.getNr().equals(constraint.toString())
                    ) {
                        skips.add(skipModel);
                    }
                }
                results.values = skips;
                results.count = skips.size();
            } else {
                results.values = allValues;
                results.count = allValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values is replaced before notifyDataSetChanged so the redraw reads the new list.
            values = (List<SkipModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
