/*
 * Builds the rows for the efforts added to an order, showing number, title, quantity with unit,
 * and note. Each getView inflates order_add_efforts_row and fills it from the OrderEffortModel at
 * that position.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class OrderAddEffortsArrayAdapter extends ArrayAdapter<OrderEffortModel> {

    private final Context context;
    private final List<OrderEffortModel> orderEfforts;

    public OrderAddEffortsArrayAdapter(Context context, List<OrderEffortModel> values) {
        // Rows are created in getView, not from the layout id given to super, which is 0.
        super(context, 0, values);

        this.context = context;
        this.orderEfforts = values;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.order_add_efforts_row, parent, false);

        OrderEffortModel orderEffortModel = orderEfforts.get(position);

        TextView nr = rowView.findViewById(R.id.order_add_efforts_row_nr);
        TextView title = rowView.findViewById(R.id.order_add_efforts_row_title);
        TextView quantity = rowView.findViewById(R.id.order_add_efforts_row_quantity);
        TextView note = rowView.findViewById(R.id.order_add_efforts_row_note);

        // String.valueOf is needed because setText with an int would look up a string resource by
        // that id.
        nr.setText(String.valueOf(orderEffortModel.getNr()));
        title.setText(orderEffortModel.getTitle());
        // The quantity goes through Helper.floatToString with 3 as its second argument, then a
        // space and the effort's unit.
        quantity.setText(Helper.floatToString(orderEffortModel.getQuantity(), 3) + " " + orderEffortModel.getUnit());
        note.setText(orderEffortModel.getNote());

        return rowView;
    }
}
