/*
 * Builds the unload-check list for an order. Each row shows a package item with its quantity,
 * product, mark, loading figures, note and article number, plus a checkbox for the unload state.
 * The row text combines the order item with a lookup of its package item in PackageItemTable.
 * Toggling the checkbox sends a PUT with the new state to the server endpoint for that item. Only
 * the server's returned value is written to the model and to OrderPackageItemTable.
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

public class OrderAbladekontrolleArrayAdapter extends ArrayAdapter<OrderPackageItemModel> {

    private final Context context;
    private final List<OrderPackageItemModel> packageItems;

    public OrderAbladekontrolleArrayAdapter(Context context, List<OrderPackageItemModel> values) {
        // The layout passed to super is not the one used for rows; getView inflates
        // order_abladekontrolle_list_row.
        super(context, R.layout.order_abladekontrolle_list, values);

        this.context = context;
        this.packageItems = values;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.order_abladekontrolle_list_row, parent, false);

        TextView packageItem = rowView.findViewById(R.id.order_abladekontrolle_list_row_packageItem);
        TextView quantity = rowView.findViewById(R.id.order_abladekontrolle_list_row_quantity);
        TextView title = rowView.findViewById(R.id.order_abladekontrolle_list_row_productTitle);
        TextView mark = rowView.findViewById(R.id.order_abladekontrolle_list_row_mark);
        TextView loading = rowView.findViewById(R.id.order_abladekontrolle_list_row_loading);
        TextView note = rowView.findViewById(R.id.order_abladekontrolle_list_row_note);
        TextView artikelNr = rowView.findViewById(R.id.order_abladekontrolle_list_row_artikelnr);
        CheckBox checkBox = rowView.findViewById(R.id.order_abladekontrolle_checkbox);

        if (position % 2 != 0) {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_each_second_row_background));
        }

        OrderPackageItemModel packageItemModel = packageItems.get(position);

        // The trailing space separates the number from the title appended below. If no package
        // item is found, the text stays as number plus space.
        packageItem.setText(packageItemModel.getNr() + " ");

        quantity.setText(Helper.floatToString(packageItemModel.getQuantity(), 3));

        PackageItemModel item = new PackageItemTable(context).get(packageItemModel.getPackageItemNr());

        if (item != null) {
            // The short title is added in parentheses only when non-empty: number 3, title
            // "Palette" and short title "EP" give "3 Palette (EP)".
            packageItem.append(item.getTitle() + (!item.getTitleShort().isEmpty() ? " (" + item.getTitleShort() + ")" : ""));
        }

        title.setText(packageItemModel.getProductTitle());

        mark.setText(packageItemModel.getMark());

        // Each figure above zero is appended with its unit, joined by " | ", and zero or negative
        // ones are skipped. With only weight and pallets set, the result is weight + "kg | " +
        // pallets + "Pal". With none set, the view stays empty.
        String loadings = "";

        if (packageItemModel.getWeight() > 0) {
            loadings = Helper.floatToString(packageItemModel.getWeight(), 3) + "kg";
        }

        if (packageItemModel.getVolume() > 0) {
            loadings = (loadings.isEmpty() ? "" : (loadings + " | ")) + Helper.floatToString(packageItemModel.getVolume(), 3) + "m3";
        }

        if (packageItemModel.getLoadingMeter() > 0) {
            loadings = (loadings.isEmpty() ? "" : (loadings + " | ")) + Helper.floatToString(packageItemModel.getLoadingMeter(), 3) + "Ldm";
        }

        if (packageItemModel.getPallet() > 0) {
            loadings = (loadings.isEmpty() ? "" : (loadings + " | ")) + Helper.floatToString(packageItemModel.getPallet(), 3) + "Pal";
        }

        if (packageItemModel.getQuantityCustom() > 0) {
            // The custom quantity is appended without a unit suffix.
            loadings = (loadings.isEmpty() ? "" : (loadings + " | ")) + Helper.floatToString(packageItemModel.getQuantityCustom(), 3);
        }

        loading.setText(loadings);

        note.setText(packageItemModel.getNote());

        artikelNr.setText(packageItemModel.getArtikelNr());

        // Built once per row and kept final so the listener below can use it. The item's server id
        // selects the resource on the configured host and port.
        final String uri = "https://" + Settings.getServerIP1(context) + ":" + Settings.getServerPort(context) + "/Lademittel/" + packageItemModel.getServerId();

        // The state is set before the listener is attached, so filling the row does not send a
        // request.
        checkBox.setChecked(packageItemModel.getAbladenOk());

        // Sends the new unload state to the server and stores the confirmed value locally
        checkBox.setOnCheckedChangeListener((view, isChecked) -> {
            JSONObject updateObj = new JSONObject();

            try {
                // A JSONException here is only logged; the request is still sent with whatever the
                // object holds.
                updateObj.put("AbladenOK", isChecked);
            } catch (JSONException e) {
                XLog.e(context, LogType.JSON, e);
            }

            HttpHelper.sendPutRequest(uri, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a transport failure the user sees a toast, and neither the model nor the
                    // table changes.
                    Helper.showToast(context, R.string.refresh_failed);

                    XLog.e(context, LogType.JSON, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body must hold a "data" object with an "AbladenOK" boolean. A
                        // missing body makes requireNonNull throw. JSON errors are logged without
                        // touching the model or the table.
                        JSONObject object = new JSONObject(Objects.requireNonNull(response.body()).string()).getJSONObject("data");

                        packageItemModel.setAbladenOk(object.getBoolean("AbladenOK"));

                        // Persists the value returned by the server, which may differ from what
                        // the user ticked.
                        new OrderPackageItemTable(context).update(packageItemModel);
                    } catch (JSONException e) {
                        XLog.e(context, LogType.JSON, e);
                    }
                }
            }, updateObj, context);
        });

        return rowView;
    }
}
