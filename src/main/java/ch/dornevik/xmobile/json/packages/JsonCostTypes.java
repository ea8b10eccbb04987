/*
 * Builds the cost-type request URL and parses responses into CostTypeModel objects through the
 * inherited protocol. With updateDb set, handleResponseArray replaces the whole cost-type table
 * with the parsed list and then stores the current time in Settings as the last cost-type update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.CostTypeTable;
import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;
import ch.dornevik.xmobile.json.protocols.JsonCostTypesProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCostTypes extends JsonCostTypesProtocol
{
    private Context context;

    public JsonCostTypes(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public List<CostTypeModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // The list is parsed first, so a JSONException stops the method before deleteAll and
        // leaves the table intact.
        List<CostTypeModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearCostTypesFromDB();
            this.insertCostTypesToDB(list);
            // This runs after the insert, so the stored time is set only once the new rows have
            // been written.
            this.setLastUpdated();
        }
        return list;
    }

    public CostTypeModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearCostTypesFromDB()
    {
        CostTypeTable t = new CostTypeTable(this.context);
        t.deleteAll();
    }

    private void insertCostTypesToDB(List<CostTypeModel> cost_types)
    {
        CostTypeTable t = new CostTypeTable(this.context);
        t.insert(cost_types);
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateCostTypes(this.context,System.currentTimeMillis());
    }
}
