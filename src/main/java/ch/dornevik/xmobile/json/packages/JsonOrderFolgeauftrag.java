/*
 * Builds the Folgeauftrag request URL from the stored context and parses responses into a list of
 * OrderFolgeauftragModel objects; there is no single-object handler and no database write.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderFolgeauftragModel;
import ch.dornevik.xmobile.json.protocols.JsonOrderFolgeauftragProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOrderFolgeauftrag extends JsonOrderFolgeauftragProtocol
{
    /**
     * Final, so every URL built by this instance uses the constructor's context.
     */
    private final Context context;

    public JsonOrderFolgeauftrag(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public List<OrderFolgeauftragModel> handleResponseArray(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseArray(responseObject);
    }
}
