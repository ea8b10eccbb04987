/*
 * Turns a list of effort summaries into list rows, one per model, showing its number, title, unit
 * and quantity. The list passed in goes both to the ArrayAdapter base and to values, and getView
 * reads each row's model from values by position.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.models.EffortSummaryModel;

import java.util.List;

public class EffortsSummaryArrayAdapter extends ArrayAdapter<EffortSummaryModel> {

    private final Context context;
    private List<EffortSummaryModel> values;
    private Filter filter;

    public EffortsSummaryArrayAdapter(Context context, List<EffortSummaryModel> values) {
        super(context, R.layout.efforts_summary_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over. That is why even rows need no background reset below; if views
        // are ever recycled, even rows must set their color themselves.
        View rowView = inflater.inflate(R.layout.efforts_summary_list_row, parent, false);
        final EffortSummaryModel org_item = values.get(position);
        TextView tv_nr = rowView.findViewById(R.id.orderefforts_summary_list_row_nr);
        TextView tv_title = rowView.findViewById(R.id.orderefforts_summary_list_row_title);
        TextView tv_unit = rowView.findViewById(R.id.orderefforts_summary_list_row_unit);
        TextView tv_quantity = rowView.findViewById(R.id.orderefforts_summary_list_row_quantity);

        //Even or odd row (for other background color)
        if (position % 2 != 0) {
            rowView.setBackgroundColor(ContextCompat.getColor(context,R.color.list_each_second_row_background));
        }

        // Converting the number to text first makes setText display it rather than take a numeric
        // argument as a string resource id.
        tv_nr.setText(String.valueOf(org_item.getNr()));
        tv_title.setText(org_item.getTitle());
        tv_unit.setText(org_item.getUnit());
        tv_quantity.setText(Helper.floatToString(org_item.getQuantity(),3));

        return rowView;
    }

}
