/*
 * Fetches package items by building a URL from the stored Context and parsing the response through
 * JsonPackageItemsProtocol. With the debug flag set, the parsed list also replaces everything in
 * PackageItemTable, and the time of that refresh is saved through Settings. The response is parsed
 * before the table is touched, so a JSONException leaves the stored rows and the timestamp as they
 * were.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.PackageItemTable;
import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;
import ch.dornevik.xmobile.json.protocols.JsonPackageItemsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPackageItems extends JsonPackageItemsProtocol {

    private Context context;

    public JsonPackageItems(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored package items with the result
     * @return List of PackageItemModel
     */
    public List<PackageItemModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        // The local variable holds the parsed package items; the same list is returned whether or
        // not it was written to the table.
        List<PackageItemModel> orderVariants = super.handleResponseArray(jsonData);

        // The table is cleared first and the new rows are then inserted one by one. The timestamp
        // is set only after the loop returns, so an exception thrown while inserting leaves it
        // unchanged. An empty response still empties the table.
        if (debug == true) {
            clearPackageItemsFromDB();
            insertPackageItemsToDB(orderVariants);
            setLastUpdated();
        }

        return orderVariants;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return PackageItemModel
     */
    @Override
    public PackageItemModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (PackageItemModel) super.handleResponseObject(jsonData);
    }

    private void clearPackageItemsFromDB() {
        PackageItemTable packageItemTable = new PackageItemTable(context);
        packageItemTable.deleteAll();
    }

    private void insertPackageItemsToDB(List<PackageItemModel> packageItems) {
        PackageItemTable packageItemTable = new PackageItemTable(context);
        for (PackageItemModel pi : packageItems) {
            packageItemTable.insert(pi);
        }
    }

    private void setLastUpdated() {
        // Milliseconds since the epoch, from the device clock.
        Settings.setLastUpdatePackageItems(context, System.currentTimeMillis());
    }

}
