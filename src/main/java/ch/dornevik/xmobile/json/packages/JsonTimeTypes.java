/*
 * Fetches time types and parses the response through JsonTimeTypesProtocol, building the URL from
 * the stored Context. With the debug flag set, the parsed list replaces every row in TimeTypeTable
 * and the time of the refresh is saved in Settings. Parsing comes before any database work, so a
 * JSONException leaves the stored time types and the timestamp as they were.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.TimeTypeTable;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;
import ch.dornevik.xmobile.json.protocols.JsonTimeTypesProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTimeTypes extends JsonTimeTypesProtocol {

    private Context context;

    public JsonTimeTypes(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored time types with the result
     * @return List of TimeTypeModel
     */
    public List<TimeTypeModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<TimeTypeModel> timeTypes = super.handleResponseArray(jsonData);

        // The table is cleared before the rows are inserted one at a time, and the timestamp is
        // written only after the loop ends. An empty list still empties the table.
        if (debug == true) {
            clearTimeTypesFromDB();
            insertTimeTypesToDB(timeTypes);
            setLastUpdated();
        }

        return timeTypes;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return TimeTypeModel
     */
    @Override
    public TimeTypeModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (TimeTypeModel) super.handleResponseObject(jsonData);
    }

    private void clearTimeTypesFromDB() {
        TimeTypeTable timeTypeTable = new TimeTypeTable(context);
        timeTypeTable.deleteAll();
    }

    private void insertTimeTypesToDB(List<TimeTypeModel> timeTypes) {
        TimeTypeTable timeTypeTable = new TimeTypeTable(context);
        for (TimeTypeModel tt : timeTypes) {
            timeTypeTable.insert(tt);
        }
    }

    private void setLastUpdated() {
        // Wall-clock milliseconds since the epoch at the moment the inserts finish.
        Settings.setLastUpdateTimeTypes(context, System.currentTimeMillis());
    }
}
