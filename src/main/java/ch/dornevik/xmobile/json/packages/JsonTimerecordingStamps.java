/*
 * Builds the request URLs for one person's time stamps and parses responses into
 * TimerecordingsStampModel objects, handing all of this to JsonTimerecordingStampsProtocol. Each
 * URL method takes only a person id and adds the Context kept from the constructor. Both the list
 * URL and the last-stamp URL are parsed by the same two handlers.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonTimerecordingStampsProtocol;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsStampModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTimerecordingStamps extends JsonTimerecordingStampsProtocol {

    private Context context;

    public JsonTimerecordingStamps(Context context) {
        this.context = context;
    }

    public String getRequestUrl(int personId) {
        return super.getRequestUrl(context, personId);
    }

    /**
     * Same pattern as getRequestUrl, but it calls the superclass's getUrlLastTimeStamp with the
     * stored Context and the person id.
     */
    public String getUrlLastTimeStamp(int personId) {
        return super.getUrlLastTimeStamp(context, personId);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of TimerecordingStampsModel
     */
    @Override
    public List<TimerecordingsStampModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return TimerecordingStampsModel
     */
    @Override
    public TimerecordingsStampModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // If the superclass result is of another type, this cast throws a ClassCastException.
        return (TimerecordingsStampModel) super.handleResponseObject(jsonData);
    }
}
