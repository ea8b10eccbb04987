/*
 * Builds the request URL for one person's time-recording balances and parses the response into
 * TimerecordingsBalancesModel objects, handing both jobs to JsonTimerecordingBalancesProtocol. The
 * Context kept from the constructor is added to each URL call, so callers pass only the person id.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonTimerecordingBalancesProtocol;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsBalancesModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTimerecordingBalances extends JsonTimerecordingBalancesProtocol {

    private Context context;

    public JsonTimerecordingBalances(Context context) {
        this.context = context;
    }

    public String getRequestUrl(int personId) {
        return super.getRequestUrl(context, personId);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of TimerecordingBalancesModel
     */
    @Override
    public List<TimerecordingsBalancesModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return TimerecordingBalancesModel
     */
    @Override
    public TimerecordingsBalancesModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // If the superclass result is not a TimerecordingsBalancesModel, this cast throws a
        // ClassCastException.
        return (TimerecordingsBalancesModel) super.handleResponseObject(jsonData);
    }
}
