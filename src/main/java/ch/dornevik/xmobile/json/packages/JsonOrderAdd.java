/*
 * Builds the order-add request URL for a person number and parses responses into OrderAddModel
 * objects through the inherited protocol; nothing is stored in the database.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderAddModel;
import ch.dornevik.xmobile.json.protocols.JsonOrderAddProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOrderAdd extends JsonOrderAddProtocol
{
    private Context context;

    public JsonOrderAdd(Context context)
    {
        this.context = context;
    }

    /**
     * Passes the person number with the stored context to the protocol's URL builder.
     */
    public String getRequestUrl(int personNr)
    {
        return this.getRequestUrl(this.context,personNr);
    }

    public List<OrderAddModel> handleResponseArray(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseArray(responseObject);
    }

    public OrderAddModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }
}
