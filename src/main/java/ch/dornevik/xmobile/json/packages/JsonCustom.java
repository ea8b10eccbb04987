/*
 * Wraps the generic protocol for URLs chosen by the caller and returns raw JSONObject or JSONArray
 * results instead of model types. The stored context is passed into URL building.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonCustomProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCustom extends JsonCustomProtocol
{
    private Context context;

    public JsonCustom(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl(String url)
    {
        return this.getRequestUrl(this.context,url);
    }

    public JSONObject handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return (JSONObject) super.handleResponseObject(responseObject);
    }

    public JSONArray handleResponseAsArray(JSONObject responseObject) throws JSONException
    {
        List<?> objs = super.handleResponseArray(responseObject);
        // Only the first element of the parsed list is used, cast to JSONArray; an empty list
        // makes get(0) throw IndexOutOfBoundsException.
        return(JSONArray)objs.get(0);
    }
}
