package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;

public class OrderMainArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private final int[] icons;

    public OrderMainArrayAdapter(Context context, String[] values, int[] icons) {
        super(context, R.layout.order_main_row, values);
        this.context = context;
        this.values = values;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.order_main_row, parent, false);
        TextView txtView = (TextView) rowView.findViewById(R.id.order_main_row_label);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.order_main_row_icon);
        TextView txtBadge = (TextView) rowView.findViewById(R.id.order_main_row_badge);

        // The badge row is picked by comparing the label with localized resource strings, so the
        // labels must come from those same resources. A zero count, or no active order, leaves the
        // badge text as it was inflated.
        if(values[position].equals(context.getString(R.string.todo_orders))) {
            int count = new OrderTable(context).countTodoOrders();
            if(count > 0) {
                txtBadge.setText("" + count);
            }
        } else if (values[position].equals(context.getString(R.string.active_order))) {
            OrderModel order = new OrderTable(context).getActiveOrder();
            if(order != null) {
                txtBadge.setText("1");
            }
        } else if (values[position].equals(context.getString(R.string.done_orders))) {
            int count = new OrderTable(context).countDoneOrders();
            if(count > 0) {
                txtBadge.setText("" + count);
            }
        }

        // Each row is freshly inflated, so only odd positions need the stripe colour; even rows
        // keep the layout background.
        if(position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        //Change text
        txtView.setText(values[position]);
        //Change icon

        imgView.setImageResource(icons[position]);

        return rowView;
    }
}
