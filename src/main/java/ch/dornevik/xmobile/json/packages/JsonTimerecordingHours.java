/*
 * Builds the request URL for one person's recorded hours and parses the response into
 * TimerecordingsHoursModel objects, handing both jobs to JsonTimerecordingHoursProtocol. The
 * Context kept from the constructor is added to every URL call, so a caller supplies only the
 * person id.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonTimerecordingHoursProtocol;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTimerecordingHours extends JsonTimerecordingHoursProtocol {

    private Context context;

    public JsonTimerecordingHours(Context context) {
        this.context = context;
    }

    public String getRequestUrl(int personId) {
        return super.getRequestUrl(context, personId);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of TimerecordingHoursModel
     */
    @Override
    public List<TimerecordingsHoursModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return TimerecordingHoursModel
     */
    @Override
    public TimerecordingsHoursModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // A ClassCastException is thrown here if the superclass returns another type.
        return (TimerecordingsHoursModel) super.handleResponseObject(jsonData);
    }
}
