/*
 * Builds the rows for the skips added to an order. Each row shows skip number, description,
 * movement type and note from the OrderSkipModel at that position, inflating order_add_skips_row
 * on each call.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;

import java.util.List;

public class OrderAddSkipsArrayAdapter extends ArrayAdapter<OrderSkipModel> {

    private final Context context;
    private final List<OrderSkipModel> orderSkips;

    public OrderAddSkipsArrayAdapter(Context context, List<OrderSkipModel> orderSkips) {
        // Layout id 0 goes to super; the rows are inflated in getView instead.
        super(context, 0, orderSkips);

        this.context = context;
        this.orderSkips = orderSkips;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.order_add_skips_row, parent, false);

        OrderSkipModel orderSkipModel = orderSkips.get(position);

        TextView nr = rowView.findViewById(R.id.order_add_skips_row_nr);
        TextView name = rowView.findViewById(R.id.order_add_skips_row_name);
        TextView movementType = rowView.findViewById(R.id.order_add_skips_row_movementtype);
        TextView note = rowView.findViewById(R.id.order_add_skips_row_note);

        // String.valueOf keeps the int number from being taken as a string resource id by setText.
        nr.setText(String.valueOf(orderSkipModel.getSkipNr()));
        name.setText(orderSkipModel.getSkipDescription());
        // The movement type is shown through its toString, so the label is whatever that type's
        // toString returns.
        movementType.setText(orderSkipModel.getMovementType().toString());
        note.setText(orderSkipModel.getNote());

        return rowView;
    }
}
