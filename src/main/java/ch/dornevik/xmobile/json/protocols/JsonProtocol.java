/*
 * Shared base for the JSON protocols: it builds the scheme, host and port prefix from Settings and
 * unwraps server replies carrying success, data and version. handleResponseArray and
 * handleResponseObject both check success first. They then read data as an array or an object plus
 * the integer version, and hand each JSON object to the subclass's parse. Reply errors surface as
 * JSONException.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.transfer.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonProtocol<T> extends JsonSafetyHandler {

    private final String successAttribute = "success";
    private final String dataAttribute = "data";
    private final String versionAttribute = "version";
    /**
     * Pattern with a numeric zone offset; subclasses feed it to SimpleDateFormat for their date
     * fields.
     */
    protected static final String DATEFORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Appended after each path as the start of the query string, so any further parameter must
     * follow with &.
     */
    protected final String paramVersion = "?version=1";

    protected String getRequestProtocolAndPort(Context context) {
        return new StringBuilder(getProtocol(context)).append(getIpPort(context)).toString();
    }

    private String getIpPort(Context context) {
        return new StringBuilder(Settings.getServerIP1(context)).append(":").append(Settings.getServerPort(context)).toString();
    }

    private String getProtocol(Context context){
        if(Settings.isTLS(context))
            return "https://";
        return "http://";
    }

    protected List<T> handleResponseArray(final JSONObject jsonObject) throws JSONException {
        checkJsonSuccess(jsonObject);
        final JSONArray data = getDataArray(jsonObject);
        final int version = getVersion(jsonObject);
        return parse(data, version);
    }

    public T handleResponseObject(final JSONObject jsonObject) throws JSONException {
        checkJsonSuccess(jsonObject);
        final JSONObject data = getDataObject(jsonObject);
        final int version = getVersion(jsonObject);
        return parse(data, version);
    }

    /**
     * A reply with success false throws its message text as JSONException. A reply without
     * success, or without message, also throws, from the getter itself.
     */
    protected void checkJsonSuccess(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.getBoolean(successAttribute)){
            throw new JSONException(jsonObject.getString("message"));
        }
    }

    protected JSONArray getDataArray(JSONObject jsonObject) throws JSONException {
        return jsonObject.getJSONArray(dataAttribute);
    }

    protected JSONObject getDataObject(JSONObject jsonObject) throws JSONException {
        return jsonObject.getJSONObject(dataAttribute);
    }

    protected int getVersion(JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt(versionAttribute);
    }

    /**
     * Elements are parsed in index order, so the list keeps the array's order. An empty array
     * gives an empty list, and the first bad element aborts the whole list.
     */
    protected List<T> parse(final JSONArray ja, final int version) throws JSONException {
        List<T> list = new ArrayList<>();
        for(int i = 0; i < ja.length(); i++){
            list.add(parse(ja.getJSONObject(i), version));
        }
        return list;
    }

    protected abstract T parse(final JSONObject jsonObject, int version) throws JSONException;
}
