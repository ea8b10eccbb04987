/*
 * Fetches tank stations and parses the response through JsonTankstationsProtocol, building the URL
 * from the stored Context. With the debug flag set, the parsed list replaces every row in
 * TankstationTable and the refresh time is saved through Settings. The response is parsed before
 * the table is touched, so a JSONException leaves stored stations and the timestamp unchanged.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.TankstationTable;
import ch.dornevik.xmobile.databasehandler.model.TankstationModel;
import ch.dornevik.xmobile.json.protocols.JsonTankstationsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTankstations extends JsonTankstationsProtocol {

    private Context context;

    public JsonTankstations(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored tankstations with the result
     * @return List of TankstationModel
     */
    public List<TankstationModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<TankstationModel> tankstations = super.handleResponseArray(jsonData);

        // The table is emptied first, then refilled, then stamped. An empty response still clears
        // the table and still updates the timestamp.
        if (debug == true) {
            clearTankstationsFromDB();
            insertTankstationsToDB(tankstations);
            setLastUpdated();
        }

        return tankstations;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return TankstationModel
     */
    @Override
    public TankstationModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (TankstationModel) super.handleResponseObject(jsonData);
    }

    private void clearTankstationsFromDB() {
        TankstationTable tankstationTable = new TankstationTable(context);
        tankstationTable.deleteAll();
    }

    private void insertTankstationsToDB(List<TankstationModel> tankstations) {
        TankstationTable tankstationTable = new TankstationTable(context);
        // The full list goes to TankstationTable in one insert call rather than in a per-row loop.
        tankstationTable.insert(tankstations);
    }

    private void setLastUpdated() {
        // Device wall-clock time in milliseconds since the epoch.
        Settings.setLastUpdateTankstations(context, System.currentTimeMillis());
    }
}
