/*
 * Builds the request URL for order headers and turns a server response into OrderHeaderModel
 * objects, in both cases by handing the work to JsonOrderHeadersProtocol. The Context given to the
 * constructor is kept and added to every URL request, so callers pass only the search term.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonOrderHeadersProtocol;
import ch.dornevik.xmobile.module.order.models.OrderHeaderModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOrderHeaders extends JsonOrderHeadersProtocol {

    private Context context;

    public JsonOrderHeaders(Context context) {
        this.context = context;
    }

    public String getRequestUrl(String searchTerm) {
        return super.getRequestUrl(context, searchTerm);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of OrderHeaderModel
     */
    @Override
    public List<OrderHeaderModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return OrderHeaderModel
     */
    @Override
    public OrderHeaderModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // The cast narrows the superclass result; if that result is of another type, a
        // ClassCastException is thrown here.
        return (OrderHeaderModel) super.handleResponseObject(jsonData);
    }
}
