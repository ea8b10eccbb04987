/*
 * Fetches vehicles for the mandator currently held in Settings and parses the response through
 * JsonVehiclesProtocol. With the debug flag set, the parsed list replaces every row in
 * VehicleTable and the refresh time is saved back through Settings. Parsing comes first, so a
 * JSONException leaves stored vehicles and the timestamp untouched.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.json.protocols.JsonVehiclesProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonVehicles extends JsonVehiclesProtocol {

    private Context context;

    public JsonVehicles(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        // The mandator is read from Settings on every call, so a changed setting takes effect on
        // the next URL built without a new instance.
        return super.getRequestUrl(context, Settings.getMandator(context));
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored vehicles with the result
     * @return List of VehicleModel
     */
    public List<VehicleModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<VehicleModel> vehicles = super.handleResponseArray(jsonData);

        // The table is emptied, the vehicles are inserted one by one, and only then is the
        // timestamp written. An empty response still clears the table and still updates the
        // timestamp.
        if (debug == true) {
            clearVehiclesFromDB();
            insertVehiclesToDB(vehicles);
            setLastUpdated();
        }

        return vehicles;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return VehicleModel
     */
    @Override
    public VehicleModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (VehicleModel) super.handleResponseObject(jsonData);
    }

    private void clearVehiclesFromDB() {
        VehicleTable vehicleTable = new VehicleTable(context);
        vehicleTable.deleteAll();
    }

    private void insertVehiclesToDB(List<VehicleModel> vehicles) {
        VehicleTable vehicleTable = new VehicleTable(context);
        for (VehicleModel vehicle : vehicles) {
            vehicleTable.insert(vehicle);
        }
    }

    private void setLastUpdated() {
        // Device wall-clock time in milliseconds since the epoch.
        Settings.setLastUpdateVehicles(context, System.currentTimeMillis());
    }
}
