/*
 * Builds the material-type request URL and parses responses into MaterialTypeModel objects through
 * the inherited protocol. With updateDb set, handleResponseArray empties the material-type table,
 * inserts the parsed types one by one and then saves the current time in Settings as the last
 * material-type update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.json.protocols.JsonMaterialTypesProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaterialTypes extends JsonMaterialTypesProtocol
{
    private Context context;

    public JsonMaterialTypes(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public List<MaterialTypeModel> handleResponseArray(JSONObject responseObject, boolean updateDb) throws JSONException
    {
        // The response is parsed before the table is cleared, so a JSONException leaves the stored
        // types and timestamp unchanged.
        List<MaterialTypeModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearMaterialTypesFromDB();
            this.insertMaterialTypesToDB(list);
          // Runs only after the insert loop has finished, so the saved time reflects a completed
          // refresh.
          this.setLastUpdated();
        }
        return list;
    }

    public MaterialTypeModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearMaterialTypesFromDB()
    {
        MaterialTypeTable t = new MaterialTypeTable(this.context);
        t.deleteAll();
    }

    private void insertMaterialTypesToDB(List<MaterialTypeModel> material_types)
    {
        MaterialTypeTable t = new MaterialTypeTable(this.context);
        // Each type is inserted with its own call; an empty response leaves the table empty after
        // deleteAll.
        for(MaterialTypeModel type : material_types)
        {
            t.insert(type);
        }
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateMaterialTypes(this.context,System.currentTimeMillis());
    }
}
