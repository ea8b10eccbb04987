/*
 * Builds the dump request URL and parses responses into DumpModel objects through the inherited
 * protocol. With updateDb set, handleResponseArray clears the dump table, inserts the parsed list
 * in one call and then stores the current time in Settings as the last dump update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.json.protocols.JsonDumpsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDumps extends JsonDumpsProtocol
{
    private Context context;

    public JsonDumps(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public List<DumpModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing comes first, so a JSONException exits before deleteAll and keeps the stored
        // dumps.
        List<DumpModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearDumpsFromDB();
            this.insertDumpsToDB(list);
            // Runs after the insert, so the timestamp marks a completed refresh of the dump table.
            this.setLastUpdated();
        }
        return list;
    }

    public DumpModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearDumpsFromDB()
    {
        DumpTable t = new DumpTable(this.context);
        t.deleteAll();
    }

    private void insertDumpsToDB(List<DumpModel> dumps)
    {
        DumpTable t = new DumpTable(this.context);
        t.insert(dumps);
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateDumps(this.context,System.currentTimeMillis());
    }
}
