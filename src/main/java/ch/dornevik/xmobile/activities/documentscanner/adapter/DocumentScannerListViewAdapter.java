/*
 * Fills list rows from order models. getView reuses the recycled row or inflates the row layout,
 * then copies the site designation, order number, registration plate and name of the order at that
 * position into the row's four text views.
 */
package ch.dornevik.xmobile.activities.documentscanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.module.order.models.DocumentScannerOrderModel;

import java.util.List;
import java.util.Objects;

public class DocumentScannerListViewAdapter extends ArrayAdapter<DocumentScannerOrderModel> {
    public DocumentScannerListViewAdapter(Context context, List<DocumentScannerOrderModel> orders) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view creation is never used.
        super(context, 0, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentScannerOrderModel rowData = getItem(position);

        // A recycled row is reused as is. Otherwise the row is inflated with attachToRoot false,
        // because the ListView attaches it itself.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.documentscanner_listview_row, parent, false);

        TextView baustellenBezView = (TextView) convertView.findViewById(R.id.view_baustellenBez);
        TextView auftragsnrView = (TextView) convertView.findViewById(R.id.view_auftragsnr);
        TextView kennzeichenView = (TextView) convertView.findViewById(R.id.view_Kennzeichen);
        TextView namevornameView = (TextView) convertView.findViewById(R.id.view_namevorname);

        // requireNonNull throws a NullPointerException if the list holds null at this position.
        baustellenBezView.setText(Objects.requireNonNull(rowData).getBaustellenBez());
        // String.valueOf turns the order number into text. If it is an int, passing it straight to
        // setText would pick the resource-id overload.
        auftragsnrView.setText(String.valueOf(rowData.getAuftragsNr()));
        kennzeichenView.setText(rowData.getKennzeichen());
        namevornameView.setText(rowData.getNameVorname());

        return convertView;
    }
}
