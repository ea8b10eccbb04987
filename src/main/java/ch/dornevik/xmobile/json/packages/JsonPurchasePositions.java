/*
 * Builds the request URL for purchase positions and parses a server response into PurchasePosition
 * objects, handing both jobs to JsonPurchasePositionsProtocol. The Context given to the
 * constructor is kept and added to each URL call, so a caller passes only the search term.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonPurchasePositionsProtocol;
import ch.dornevik.xmobile.module.storage.models.PurchasePosition;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPurchasePositions extends JsonPurchasePositionsProtocol {

    private Context context;

    public JsonPurchasePositions(Context context) {
        this.context = context;
    }

    public String getRequestUrl(String searchTerm) {
        return super.getRequestUrl(context, searchTerm);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of PurchasePosition
     */
    @Override
    public List<PurchasePosition> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return PurchasePosition
     */
    @Override
    public PurchasePosition handleResponseObject(JSONObject jsonData) throws JSONException {
        // If the superclass result is of another type, this cast throws a ClassCastException.
        return (PurchasePosition) super.handleResponseObject(jsonData);
    }
}
