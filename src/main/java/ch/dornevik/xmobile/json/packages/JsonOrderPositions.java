/*
 * Builds the request URL for order positions and parses a server response into OrderPosition
 * objects, handing both jobs to JsonOrderPositionsProtocol. The Context kept from the constructor
 * is added to each URL request, so a caller supplies only the search term.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonOrderPositionsProtocol;
import ch.dornevik.xmobile.module.storage.models.OrderPosition;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOrderPositions extends JsonOrderPositionsProtocol {

    private Context context;

    public JsonOrderPositions(Context context) {
        this.context = context;
    }

    public String getRequestUrl(String searchTerm) {
        return super.getRequestUrl(context, searchTerm);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of OrderPosition
     */
    @Override
    public List<OrderPosition> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return OrderPosition
     */
    @Override
    public OrderPosition handleResponseObject(JSONObject jsonData) throws JSONException {
        // If the superclass returns anything other than an OrderPosition, this cast throws a
        // ClassCastException.
        return (OrderPosition) super.handleResponseObject(jsonData);
    }
}
