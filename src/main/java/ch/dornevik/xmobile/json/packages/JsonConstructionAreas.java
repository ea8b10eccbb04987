/*
 * Builds construction-area request URLs (the list, an excavation-area PDF list and an add URL)
 * from the stored context, and parses responses into ConstructionAreaModel objects through the
 * inherited protocol. When handleResponseArray is told to update the database, it empties the
 * construction-area table, inserts the parsed list and then records the current time in Settings
 * as the last update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.json.protocols.JsonConstructionAreasProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConstructionAreas extends JsonConstructionAreasProtocol
{
    private Context context;

    public JsonConstructionAreas(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public String getRequestUrlConstructionAreaExcavationAreaPdfList(int nr)
    {
        return this.getRequestUrlConstructionAreaExcavationAreaPdfList(this.context,nr);
    }

    public String getRequestUrlAdd()
    {
        return this.getRequestUrlAdd(this.context);
    }

    public List<ConstructionAreaModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing happens before the table is touched, so a JSONException leaves the stored areas
        // and the last-update time unchanged.
        List<ConstructionAreaModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearConstructionAreasFromDB();
            this.insertConstructionAreasToDB(list);
            // The timestamp is written only after deleteAll and insert have returned, as
            // milliseconds since the epoch.
            this.setLastUpdated();
        }
        return list;
    }

    public ConstructionAreaModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearConstructionAreasFromDB()
    {
        ConstructionAreaTable t = new ConstructionAreaTable(this.context);
        t.deleteAll();
    }

    private void insertConstructionAreasToDB(List<ConstructionAreaModel> constructionareas)
    {
        ConstructionAreaTable t = new ConstructionAreaTable(this.context);
        t.insert(constructionareas);
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateConstructionareas(this.context,System.currentTimeMillis());
    }
}
