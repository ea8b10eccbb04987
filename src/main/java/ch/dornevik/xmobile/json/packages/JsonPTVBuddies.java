/*
 * Builds the request URL for PTVBuddy entries for one mandant and parses the response into
 * PTVBuddy objects, handing both jobs to JsonPTVBuddiesProtocol. The Context kept from the
 * constructor is added to each URL call, so callers supply only the mandant number.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonPTVBuddiesProtocol;
import ch.dornevik.xmobile.module.navigation.ptv.models.PTVBuddy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPTVBuddies extends JsonPTVBuddiesProtocol {

    private Context context;

    public JsonPTVBuddies(Context context) {
        this.context = context;
    }

    public String getRequestUrl(int mandant) {
        return super.getRequestUrl(context, mandant);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of PTVBuddies
     */
    @Override
    public List<PTVBuddy> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return PTVBuddy
     */
    @Override
    public PTVBuddy handleResponseObject(JSONObject jsonData) throws JSONException {
        // If the superclass returns another type, this cast throws a ClassCastException.
        return (PTVBuddy) super.handleResponseObject(jsonData);
    }
}
