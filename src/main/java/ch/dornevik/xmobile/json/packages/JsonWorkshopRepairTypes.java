/*
 * Fetches workshop repair types and, if asked, mirrors them into the local WorkshopRepairTypeTable
 * and records when that happened in Settings. getRequestUrl builds the address from the stored
 * context. handleResponseArray parses the response through the inherited
 * JsonWorkshopRepairTypesProtocol logic. When insertToDb is true it then clears the table, inserts
 * every parsed model and stores the current time. The context is the only state, and all of these
 * steps use it.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.WorkshopRepairTypeTable;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.json.protocols.JsonWorkshopRepairTypesProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWorkshopRepairTypes extends JsonWorkshopRepairTypesProtocol
{
    private Context context;

    public JsonWorkshopRepairTypes(Context context)
    {
        // No context is handed to a superclass constructor here; the implicit no-argument one
        // runs.
        this.context = context;
    }

    public String getRequestUrl()
    {
        return super.getRequestUrl(context);
    }

    public List<WorkshopRepairTypeModel> handleResponseArray(JSONObject result, boolean insertToDb) throws JSONException
    {
        List<WorkshopRepairTypeModel> list = super.handleResponseArray(result);

        if (insertToDb)
        {
            clearWorkshopRepairTypesFromDB();
            insertWorkshopRepairTypesToDB(list);
            // The timestamp is written after the insert loop, so it is only updated when the clear
            // and every insert finish without an exception.
            setLastUpdated();
        }

        return list;
    }

    @Override
    public WorkshopRepairTypeModel handleResponseObject(JSONObject item) throws JSONException
    {
        return (WorkshopRepairTypeModel) super.handleResponseObject(item);
    }

    private void clearWorkshopRepairTypesFromDB()
    {
        WorkshopRepairTypeTable table = new WorkshopRepairTypeTable(context);
        table.deleteAll();
    }

    private void insertWorkshopRepairTypesToDB(List<WorkshopRepairTypeModel> list)
    {
        WorkshopRepairTypeTable table = new WorkshopRepairTypeTable(context);
        for(WorkshopRepairTypeModel model : list) {
            table.insert(model);
        }
    }

    private void setLastUpdated()
    {
        // The value is milliseconds since the epoch, as returned by System.currentTimeMillis.
        Settings.setLastUpdateWorkshopRepairTypes(context, System.currentTimeMillis());
    }
}
