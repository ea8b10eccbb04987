/*
 * Fetches order variants by building the request URL from the stored Context and parsing the
 * response through JsonOrderVariantsProtocol. When the debug flag is set, the parsed list also
 * replaces the contents of OrderVariantTable, and the time of that refresh is saved through
 * Settings. Parsing runs before any database step, so a JSONException leaves the table and the
 * timestamp untouched.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.OrderVariantTable;
import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;
import ch.dornevik.xmobile.json.protocols.JsonOrderVariantsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOrderVariants extends JsonOrderVariantsProtocol {

    private Context context;

    public JsonOrderVariants(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored order variants with the result
     * @return List of OrderVariantModel
     */
    public List<OrderVariantModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<OrderVariantModel> orderVariants = super.handleResponseArray(jsonData);

        // Order matters here: the table is emptied before the new rows go in, and the timestamp is
        // written only after every insert has returned. An empty list still clears the table, and
        // the refresh is still stamped.
        if (debug == true) {
            clearOrderVariantsFromDB();
            insertOrderVariantsToDB(orderVariants);
            setLastUpdated();
        }

        return orderVariants;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return OrderVariantModel
     */
    @Override
    public OrderVariantModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (OrderVariantModel) super.handleResponseObject(jsonData);
    }

    private void clearOrderVariantsFromDB() {
        // A new table helper is made for each step, each built from the same stored Context.
        OrderVariantTable orderVariantTable = new OrderVariantTable(context);
        orderVariantTable.deleteAll();
    }

    private void insertOrderVariantsToDB(List<OrderVariantModel> orderVariants) {
        OrderVariantTable orderVariantTable = new OrderVariantTable(context);
        for (OrderVariantModel ov : orderVariants) {
            orderVariantTable.insert(ov);
        }
    }

    private void setLastUpdated() {
        // Stored as wall-clock milliseconds since the epoch, taken at the moment the inserts
        // finish.
        Settings.setLastUpdateOrderVariants(context, System.currentTimeMillis());
    }
}
