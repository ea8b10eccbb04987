/*
 * Lists an order's package item control records, showing each package item's title with short
 * title and dimensions, plus the delivered and returned quantities. getView inflates a new row for
 * every position, stripes odd rows, and looks up the package item in its table by number.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.PackageItemTable;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class OrderPackageItemsControlArrayAdapter extends ArrayAdapter<OrderPackageItemControlModel> {
    private final Context context;
    private final List<OrderPackageItemControlModel> orderPackageItemControls;

    public OrderPackageItemsControlArrayAdapter(Context context, List<OrderPackageItemControlModel> orderPackageItemControls) {
        super(context, R.layout.order_packageitemcontrol_list, orderPackageItemControls);
        this.context = context;
        this.orderPackageItemControls = orderPackageItemControls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.order_packageitemcontrol_list_row, parent, false);

        OrderPackageItemControlModel orderPackageItemControl = orderPackageItemControls.get(position);

        TextView txtTitle = rowView.findViewById(R.id.order_packageitemcontrol_list_row_title);
        TextView txtQuantityDelivered = rowView.findViewById(R.id.order_packageitemcontrol_list_row_delivered_quantity);
        TextView txtQuantityReturned = rowView.findViewById(R.id.order_packageitemcontrol_list_row_returned_quantity);

        // Rows are new on each call, so even positions keep the layout's own background.
        if(position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // An unknown package item number gives an empty title, while both quantities are still
        // shown. For example, title "Box", short title "B" and dimensions "40x60" give "Box (B)
        // 40x60"; with an empty short title it would be "Box 40x60".
        PackageItemModel packageItem = new PackageItemTable(context).get(orderPackageItemControl.getPackageItemNr());
        if(packageItem != null) {
            txtTitle.setText(packageItem.getTitle() + (!packageItem.getTitleShort().isEmpty() ? " " + "(" + packageItem.getTitleShort() + ")" : "") + " " + packageItem.getDimensions());
        } else {
            txtTitle.setText("");
        }

        // Both quantities are formatted through Helper.floatToString with the same precision
        // argument of 3 that the other adapters use.
        txtQuantityDelivered.setText(Helper.floatToString(orderPackageItemControl.getQuantityDelivered(), 3));
        txtQuantityReturned.setText(Helper.floatToString(orderPackageItemControl.getQuantityReturned(), 3));

        return rowView;
    }
}
