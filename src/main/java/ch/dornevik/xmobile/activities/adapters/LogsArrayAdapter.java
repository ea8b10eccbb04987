/*
 * Displays log entries as rows with time, type, message, optional data and exception, and lets a
 * search text narrow them. values is the list currently shown and allValues the list given to the
 * constructor. LogsFilter searches allValues and publishResults swaps values, so getCount,
 * getItem, getItemId and getView all read values rather than the base adapter's list. advancedMode
 * decides whether the data line may appear.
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

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class LogsArrayAdapter extends ArrayAdapter<LogModel> implements Filterable {
    /**
     * Read only in getView, so a change shows only on rows built after it, e.g. after
     * notifyDataSetChanged.
     */
    public boolean advancedMode = false;

    private final Context context;
    public List<LogModel> values;
    private Filter filter;
    /**
     * Same list object as values at construction; a filter with an empty constraint puts this
     * exact list back into values.
     */
    private final List<LogModel> allValues;

    public LogsArrayAdapter(Context context, List<LogModel> values) {
        super(context, R.layout.logs_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    public int getCount() {
        return values.size();
    }

    public LogModel getItem(int i) {
        return values.get(i);
    }

    /**
     * Ids come from the model's hashCode rather than from the position.
     */
    public long getItemId(int i) {
        return values.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.logs_list_row, parent, false);
        final LogModel org_item = values.get(position);
        TextView tv_time = (TextView) rowView.findViewById(R.id.logs_list_row_time);
        TextView tv_type = (TextView) rowView.findViewById(R.id.logs_list_row_type);
        TextView tv_message = (TextView) rowView.findViewById(R.id.logs_list_row_message);
        TextView tv_data = (TextView) rowView.findViewById(R.id.logs_list_row_data);
        TextView tv_exception = (TextView) rowView.findViewById(R.id.logs_list_row_exception);

        //Even or odd row (for other background color)
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        //Which type of log? For which color (red, yellow, standard)
        switch (org_item.getLogClass()){
            // ERROR colors the message red, WARNING yellow, and every other log class grey.
            case ERROR:
                tv_message.setTextColor(ContextCompat.getColor(context,R.color.dornevik_red));
                break;
            case WARNING:
                tv_message.setTextColor(ContextCompat.getColor(context,R.color.dornevik_yellow));
                break;
            default:
                tv_message.setTextColor(ContextCompat.getColor(context,R.color.dornevik_grey));
                break;
        }

        tv_time.setText(Helper.getMillisAsFormattedString(org_item.getTime(),"HH:mm:ss"));
        tv_type.setText(org_item.getLogType().toString());
        tv_message.setText(org_item.getMessage());
        tv_data.setText(org_item.getData());
        tv_exception.setText(org_item.getException());

        // Data and exception lines collapse when their text is empty; getData and getException
        // must not return null here.
        tv_data.setVisibility(org_item.getData().isEmpty() ? View.GONE : View.VISIBLE);
        tv_exception.setVisibility(org_item.getException().isEmpty() ? View.GONE : View.VISIBLE);

        // Outside advanced mode the data line stays hidden even when it has text, overriding the
        // visibility set just above.
        if(!advancedMode)
            tv_data.setVisibility(View.GONE);

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first request and the same one is reused afterwards.
        if (filter == null)
            filter = new LogsFilter();
        return filter;
    }

    private class LogsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns the constructor's full list.
            if (constraint != null && constraint.length() != 0) {
                List<LogModel> filterList = new ArrayList<>();
                // Searches the constructor's full list, not the previous result.
                for (LogModel logModel : allValues) {
                    // Matching is a case-insensitive substring test on the message or the
                    // exception; for example "timeout" keeps an entry whose message is "Socket
                    // Timeout".
                    if (logModel.getMessage().toLowerCase().contains(constraint.toString().toLowerCase())
                            || logModel.getException().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(logModel);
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
            // Replaces the shown list with the filter result. The base ArrayAdapter's own list is
            // left unchanged, which is why the count and item methods read values.
            values = (List<LogModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
