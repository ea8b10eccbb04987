/*
 * Renders purchase positions as list rows showing material number and name, the ordered quantity
 * and the arrived quantity, each with its unit. getView inflates a new row on every call and
 * stripes odd positions. It then turns the row green once the arrived quantity reaches the ordered
 * one; the green wins because it is applied after the stripe.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.module.storage.models.PurchasePosition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class StoragePurchasePositionsArrayAdapter extends ArrayAdapter<PurchasePosition> {
    private final Context context;
    /**
     * Same list reference that was passed to the superclass; rows are read from it by position.
     */
    private final List<PurchasePosition> values;

    public StoragePurchasePositionsArrayAdapter(Context context, List<PurchasePosition> values) {
        super(context, R.layout.storage_purchase_positions, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is ignored, so no colour or text
        // from an earlier row can carry over.
        View rowView = inflater.inflate(R.layout.storage_purchase_positions_row, parent, false);

        PurchasePosition purchasePosition = values.get(position);

        TextView textViewMaterial = (TextView) rowView.findViewById(R.id.storage_purchase_positions_row_material);
        TextView textViewQuantity = (TextView) rowView.findViewById(R.id.storage_purchase_positions_row_quantity);
        TextView textViewQuantityArrived = (TextView) rowView.findViewById(R.id.storage_purchase_positions_row_quantity_arrived);

        // Odd positions (1, 3, 5, …) get the alternate background, and even positions keep the
        // layout default.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        //set row green if quantity is fully delivered
        if (purchasePosition.getQuantity() <= purchasePosition.getQuantityArrived()) {
            // Set after the stripe, so it overrides it. With 10 ordered, an arrived quantity of 10
            // or 12 turns the row green, while 9.5 leaves it striped or default.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.dornevik_green));
        }

        // Locale.ENGLISH keeps the decimal separator a period whatever the device locale. The
        // pattern always prints three fraction digits, so 12.5 becomes 12.500 and 0.25 becomes
        // 0.250.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat decimalFormat = new DecimalFormat("0.000", decimalFormatSymbols);
        textViewMaterial.setText(purchasePosition.getMaterialNr() + " / " + purchasePosition.getMaterial());
        textViewQuantity.setText(decimalFormat.format(purchasePosition.getQuantity()) + " " + purchasePosition.getUnit());
        textViewQuantityArrived.setText(decimalFormat.format(purchasePosition.getQuantityArrived()) + " " + purchasePosition.getUnit());

        return rowView;
    }

}
