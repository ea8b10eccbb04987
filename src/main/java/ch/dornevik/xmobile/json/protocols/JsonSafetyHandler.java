/*
 * Wraps the org.json getters so that a missing key or a value that cannot be converted yields a
 * caller-supplied default instead of a JSONException. JsonProtocol and its subclasses use these
 * for optional fields.
 */
package ch.dornevik.xmobile.json.protocols;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonSafetyHandler {

    /**
     * Returns null rather than a default, so callers must check for null before iterating.
     */
    protected JSONArray getJSONArraySafety(JSONObject jo, String jsonAttribute){
        try {
            return jo.getJSONArray(jsonAttribute);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Any JSONException, including one for a present value of the wrong type, leads to the
     * default, so the caller cannot tell an absent value from a malformed one.
     */
    protected boolean getBooleanSafety(JSONObject jo, String jsonAttribute, boolean defaultValue){
        try {
            return jo.getBoolean(jsonAttribute);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    protected int getIntSafety(JSONObject jo, String jsonAttribute, int defaultValue){
        try {
            return jo.getInt(jsonAttribute);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    protected String getStringSafety(JSONObject jo, String jsonAttribute, String defaultValue){
        try {
            return jo.getString(jsonAttribute);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * A numeric string is converted by getDouble, so only non-numeric or missing values fall back
     * to the default.
     */
    protected double getDoubleSafety(JSONObject jo, String jsonAttribute, double defaultValue){
        try {
            return jo.getDouble(jsonAttribute);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

}
