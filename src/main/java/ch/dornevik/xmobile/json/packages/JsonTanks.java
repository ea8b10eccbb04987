/*
 * Fetches tanks for one mandator and parses the response through JsonTanksProtocol using the
 * stored Context. With the debug flag set, the parsed tanks are written into TankTable after a
 * partial delete, and the refresh time is saved in Settings. Parsing happens before any database
 * step, so a JSONException leaves both the table and the timestamp untouched.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.json.protocols.JsonTanksProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTanks extends JsonTanksProtocol {

    private Context context;

    public JsonTanks(Context context) {
        this.context = context;
    }

    public String getRequestUrl(int mandator) {
        return super.getRequestUrl(context, mandator);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored tanks with the result
     * @return List of TankModel
     */
    public List<TankModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<TankModel> tanks = super.handleResponseArray(jsonData);

        // The delete runs before the inserts, and the timestamp is set only after every insert has
        // returned.
        if (debug == true) {
            clearTanksFromDB();
            insertTanksToDB(tanks);
            setLastUpdated();
        }

        return tanks;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return TankModel
     */
    @Override
    public TankModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (TankModel) super.handleResponseObject(jsonData);
    }

    private void clearTanksFromDB() {
        TankTable tankTable = new TankTable(context);
        // The other loaders here call deleteAll, but this one calls TankTable.deleteAllButSending
        // before the new tanks are inserted.
        tankTable.deleteAllButSending();
    }

    private void insertTanksToDB(List<TankModel> tanks) {
        TankTable tankTable = new TankTable(context);
        for (TankModel ov : tanks) {
            tankTable.insert(ov);
        }
    }

    private void setLastUpdated() {
        // Milliseconds since the epoch, taken from the device clock.
        Settings.setLastUpdateTanks(context, System.currentTimeMillis());
    }
}
