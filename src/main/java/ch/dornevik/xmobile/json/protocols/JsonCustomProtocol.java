/*
 * Gives raw access to any server path. getRequestUrl appends the caller's path and version=1 to
 * the base prefix. Both parse overrides hand the JSON back without mapping it to a model.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCustomProtocol extends JsonProtocol
{
    protected String getRequestUrl(Context context, String input)
    {
        return getRequestProtocolAndPort(context) + input + "?version=1";
    }

    @Override
    protected List<JSONArray> parse(JSONArray item, int version) throws JSONException
    {
        // The whole array is wrapped as the single element of the list, so the list always has
        // size one.
        List<JSONArray> list = new ArrayList<>();
        list.add(item);

        return list;
    }

    @Override
    protected JSONObject parse(JSONObject item, int version) throws JSONException
    {
        return item;
    }
}
