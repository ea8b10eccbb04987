/*
 * Turns a server JSON response into workshop damage models and, if asked, writes them into the
 * local WorkshopDamageTable. A caller gets the address from getRequestUrl and passes the response
 * to handleResponseArray. Parsing of each item comes from the inherited JsonWorkshopDamageProtocol
 * logic. The context given to the constructor is kept for building URLs and opening the table.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.WorkshopDamageTable;
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.json.protocols.JsonWorkshopDamageProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWorkshopDamages extends JsonWorkshopDamageProtocol
{
    private Context context;

    public JsonWorkshopDamages(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * The int argument goes unchanged, with the stored context, to the parent's URL builder.
     */
    public String getRequestUrl(int searchString)
    {
        return super.getRequestUrl(context, searchString);
    }

    public List<WorkshopDamageModel> handleResponseArray(JSONObject result, boolean insertToDb) throws JSONException
    {
        List<WorkshopDamageModel> list = super.handleResponseArray(result);

        if (insertToDb)
        {
            // Deletion runs before insertion, so the rows parsed from this response are not
            // removed by it.
            clearWorkshopDamagesFromDB();
            insertWorkshopDamagesToDB(list);
        }

        return list;
    }

    @Override
    public WorkshopDamageModel handleResponseObject(JSONObject item) throws JSONException
    {
        // Narrows the parent's result to WorkshopDamageModel; the cast throws ClassCastException
        // if the parent returns another type.
        return (WorkshopDamageModel) super.handleResponseObject(item);
    }

    private void clearWorkshopDamagesFromDB()
    {
        WorkshopDamageTable table = new WorkshopDamageTable(context);
        table.deleteAllSent();
    }

    private void insertWorkshopDamagesToDB(List<WorkshopDamageModel> list)
    {
        WorkshopDamageTable table = new WorkshopDamageTable(context);
        for(WorkshopDamageModel model : list) {
            table.insert(model);
        }
    }
}
