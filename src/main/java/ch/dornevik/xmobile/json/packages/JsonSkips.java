package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.SkipTable;
import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.json.protocols.JsonSkipsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the four skip request URLs and parses skip responses. When asked, it replaces the stored
 * skips with the parsed list.
 */
public class JsonSkips extends JsonSkipsProtocol {

    private Context context;

    public JsonSkips(Context context) {
        this.context = context;
    }

    /**
     * Request for all skips
     * @return Url
     */
    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Request for all skips in the construction area
     * @param fromPlz postal code from
     * @param toPlz postal code to
     * @return Url
     */
    public String getRequestUrlAllFromConstructionArea(int fromPlz, int toPlz) {
        // The postal code range is passed through unchanged. Any ordering or bounds checking of
        // fromPlz and toPlz happens in the base class, not here.
        return super.getRequestUrlAllFromConstructionArea(context, fromPlz, toPlz);
    }

    /**
     * Request for all skips in the storage
     * @param fromPlz postal code from
     * @param toPlz postal code to
     * @return Url
     */
    public String getRequestUrlAllFromStorage(int fromPlz, int toPlz) {
        // The postal code range is passed through unchanged, as for the construction area request.
        return super.getRequestUrlAllFromStorage(context, fromPlz, toPlz);
    }

    /**
     * Request for all skips in the interim storage
     * @return Url
     */
    public String getRequestUrlAllFromInterimStorage() {
        return super.getRequestUrlAllFromInterimStorage(context);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored skips with the result
     * @return List of SkipModel
     */
    public List<SkipModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        // Parsing runs before any database work. A JSONException therefore leaves the stored skips
        // and the last-update time unchanged.
        List<SkipModel> skipModels = super.handleResponseArray(jsonData);

        if (debug == true) {
            // Clearing before inserting leaves only this response in the table. An empty response
            // leaves the table empty and still sets the time.
            clearSkipsFromDB();
            insertSkipsToDB(skipModels);
            // The time is set only after every insert has returned. If an insert throws, the
            // previous time stays.
            setLastUpdated();
        }

        return skipModels;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return SkipModel
     */
    @Override
    public SkipModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // The cast relies on the base class returning a SkipModel. Any other type throws
        // ClassCastException.
        return (SkipModel) super.handleResponseObject(jsonData);
    }

    private void clearSkipsFromDB() {
        SkipTable skipTable = new SkipTable(context);
        skipTable.deleteAll();
    }

    private void insertSkipsToDB(List<SkipModel> skipModels) {
        SkipTable skipTable = new SkipTable(context);
        for (SkipModel skip : skipModels) {
            skipTable.insert(skip);
        }
    }

    private void setLastUpdated() {
        Settings.setLastUpdateSkips(context, System.currentTimeMillis());
    }
}
