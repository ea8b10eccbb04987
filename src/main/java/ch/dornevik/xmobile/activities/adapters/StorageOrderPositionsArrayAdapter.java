/*
 * Shows storage order positions as rows with the material number and name and the quantity with
 * its unit, striping odd rows. The list is kept by reference and read by position, and no filter
 * is provided.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.module.storage.models.OrderPosition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class StorageOrderPositionsArrayAdapter extends ArrayAdapter<OrderPosition> {
    private final Context context;
    private final List<OrderPosition> values;

    public StorageOrderPositionsArrayAdapter(Context context, List<OrderPosition> values) {
        super(context, R.layout.storage_order_positions, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.storage_order_positions_row, parent, false);
        OrderPosition currentOrder = values.get(position);

        TextView textViewMaterial = rowView.findViewById(R.id.storage_order_positions_row_material);
        TextView textViewQuantity = rowView.findViewById(R.id.storage_order_positions_row_quantity);

        //color the row, to see every second
        if (position%2 != 0) {
            // Odd positions only; each row is inflated anew, so even rows keep the layout
            // background.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // English symbols fix the decimal separator to a dot whatever the device locale, and
        // "0.000" always gives three decimals, e.g. 2.5 shows as "2.500".
        final DecimalFormat df = new DecimalFormat("0.000", (new DecimalFormatSymbols(Locale.ENGLISH)));

        // Material number M and name N read "M / N".
        textViewMaterial.setText(currentOrder.getMaterialNr() + " / " + currentOrder.getMaterial());
        textViewQuantity.setText(df.format(currentOrder.getQuantity()) + " " + currentOrder.getUnit());

        return rowView;
    }
}
