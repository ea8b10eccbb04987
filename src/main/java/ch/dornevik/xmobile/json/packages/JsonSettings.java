/*
 * Builds the request URL for settings and parses a server response into SettingsModel objects,
 * handing both jobs to JsonSettingsProtocol. The Context kept from the constructor is added to
 * every URL call, so callers supply only the search term.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.SettingsModel;
import ch.dornevik.xmobile.json.protocols.JsonSettingsProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSettings extends JsonSettingsProtocol {

    private Context context;

    public JsonSettings(Context context) {
        this.context = context;
    }

    public String getRequestUrl(String searchTerm) {
        return super.getRequestUrl(context, searchTerm);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of SettingsModel
     */
    @Override
    public List<SettingsModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return SettingsModel
     */
    @Override
    public SettingsModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // If the superclass returns anything but a SettingsModel, this cast throws a
        // ClassCastException.
        return (SettingsModel) super.handleResponseObject(jsonData);
    }
}
