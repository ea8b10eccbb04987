/*
 * Shows an order's package items, one row each, with number and package item title, quantity,
 * product title, mark, a joined loading summary, note and article number. A settings flag picks
 * one of two row layouts and the matching set of view ids. With the flag on, each row also gets a
 * checkbox. Changes to it are sent to the server as a PUT; when the reply parses, the returned
 * value is saved to the item and to the local order package item table. Titles are looked up in
 * the package item table by number.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.PackageItemTable;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPackageItemsArrayAdapter extends ArrayAdapter<OrderPackageItemModel> {
    private final Context context;
    private final List<OrderPackageItemModel> packageItems;

    public OrderPackageItemsArrayAdapter(Context context, List<OrderPackageItemModel> packageItems) {
        super(context, R.layout.order_packageitem_list, packageItems);
        this.context = context;
        this.packageItems = packageItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        // Read once per row, so the layout and every id lookup below use the same choice.
        boolean useAbladekontrolle = Settings.isAbladekontrolleEnabled(context);
        if(useAbladekontrolle) {
            rowView = inflater.inflate(R.layout.order_abladekontrolle_list_row, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.order_packageitem_list_row, parent, false);
        }
        TextView txtPackageItem;
        if(useAbladekontrolle) {
            txtPackageItem = rowView.findViewById(R.id.order_abladekontrolle_list_row_packageItem);
        } else {
            txtPackageItem = rowView.findViewById(R.id.order_packageitem_list_row_packageItem);
        }
        TextView txtQuantity;
        if(useAbladekontrolle) {
            txtQuantity = rowView.findViewById(R.id.order_abladekontrolle_list_row_quantity);
        } else {
            txtQuantity = rowView.findViewById(R.id.order_packageitem_list_row_quantity);
        }
        TextView txtProductTitle;
        if(useAbladekontrolle) {
            txtProductTitle = rowView.findViewById(R.id.order_abladekontrolle_list_row_productTitle);
        } else {
            txtProductTitle = rowView.findViewById(R.id.order_packageitem_list_row_productTitle);
        }
        TextView txtMark;
        if(useAbladekontrolle) {
            txtMark = rowView.findViewById(R.id.order_abladekontrolle_list_row_mark);
        } else {
            txtMark = rowView.findViewById(R.id.order_packageitem_list_row_mark);
        }
        TextView txtLoading;
        if(useAbladekontrolle) {
            txtLoading = rowView.findViewById(R.id.order_abladekontrolle_list_row_loading);
        } else {
            txtLoading = rowView.findViewById(R.id.order_packageitem_list_row_loading);
        }
        TextView txtNote;
        if(useAbladekontrolle) {
            txtNote = rowView.findViewById(R.id.order_abladekontrolle_list_row_note);
        } else {
            txtNote = rowView.findViewById(R.id.order_packageitem_list_row_note);
        }
        TextView txtArtikelNr;
        if(useAbladekontrolle) {
            txtArtikelNr = rowView.findViewById(R.id.order_abladekontrolle_list_row_artikelnr);
        } else {
            txtArtikelNr = rowView.findViewById(R.id.order_packageitem_list_row_artikelnr);
        }

        OrderPackageItemModel orderPackageItem = packageItems.get(position);

        if(useAbladekontrolle) {
            // The checked state is set before the listener is attached, and the row is newly
            // inflated, so filling in the box does not send a request.
            CheckBox checkBox = rowView.findViewById(R.id.order_abladekontrolle_checkbox);
            checkBox.setChecked(orderPackageItem.getLadenOk());

            String url = "https://" + Settings.getServerIP1(context) + ":" + Settings.getServerPort(context) + "/Lademittel/" + orderPackageItem.getServerId();
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                JSONObject jsonObject = new JSONObject();
                // If building the body fails, the error is only logged and the request is still
                // sent with the object as it is.
                try {
                    jsonObject.put("LadenOK", isChecked);
                } catch (JSONException e) {
                    XLog.e(context, LogType.JSON, e);
                }
                // Local state changes only from the server's reply. On failure the box keeps the
                // user's new state, while the item and the table keep the old value.
                HttpHelper.sendPutRequest(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Helper.showToast(context, R.string.refresh_failed);
                        XLog.e(context, LogType.JSON, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Expects a JSON body with a data object that holds LadenOK. A missing
                            // body throws from requireNonNull; JSON errors are only logged and
                            // leave the item unchanged.
                            JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                            JSONObject dataObj = json.getJSONObject("data");
                            orderPackageItem.setLadenOk(dataObj.getBoolean("LadenOK"));
                            new OrderPackageItemTable(context).update(orderPackageItem);
                        } catch (JSONException e) {
                            XLog.e(context, LogType.JSON, e);
                        }
                    }
                }, jsonObject, context);
            });
        }

        if(position % 2 != 0) {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_each_second_row_background));
        }

        // Each positive measure is appended with its unit, separated by " | "; zero and negative
        // values are skipped. For example, positive weight and pallets with everything else zero
        // give the weight + "kg | " + pallets + "Pal", and with nothing positive the text stays
        // empty.
        String loading = "";

        txtPackageItem.setText(orderPackageItem.getNr() + " ");
        txtQuantity.setText(Helper.floatToString(orderPackageItem.getQuantity(), 3));

        PackageItemTable packageItemTable = new PackageItemTable(context);
        PackageItemModel packageItem = packageItemTable.get(orderPackageItem.getPackageItemNr());
        // Without a matching package item the text shows only the number and a trailing space. The
        // short title is added in parentheses only when it is non-empty.
        if(packageItem != null) {
            txtPackageItem.append(packageItem.getTitle() + (!packageItem.getTitleShort().isEmpty() ? " " + "(" + packageItem.getTitleShort() + ")" : ""));
        }

        txtProductTitle.setText(orderPackageItem.getProductTitle());

        txtMark.setText(orderPackageItem.getMark());

        if(orderPackageItem.getWeight() > 0) {
            loading += Helper.floatToString(orderPackageItem.getWeight(), 3) + "kg";
        }
        if(orderPackageItem.getVolume() > 0) {
            if(!loading.isEmpty()) {
                loading += " | ";
            }
            loading += Helper.floatToString(orderPackageItem.getVolume(), 3) + "m3";
        }
        if(orderPackageItem.getLoadingMeter() > 0) {
            if(!loading.isEmpty()) {
                loading += " | ";
            }
            loading += Helper.floatToString(orderPackageItem.getLoadingMeter(), 3) + "Ldm";
        }
        if(orderPackageItem.getPallet() > 0) {
            if(!loading.isEmpty()) {
                loading += " | ";
            }
            loading += Helper.floatToString(orderPackageItem.getPallet(), 3) + "Pal";
        }
        if(orderPackageItem.getQuantityCustom() > 0) {
            if(!loading.isEmpty()) {
                loading += " | ";
            }
            // The custom quantity is the only measure appended without a unit.
            loading += Helper.floatToString(orderPackageItem.getQuantityCustom(), 3);
        }
        txtLoading.setText(loading);

        txtNote.setText(orderPackageItem.getNote());
        txtArtikelNr.setText(orderPackageItem.getArtikelNr());

        return rowView;
    }
}
