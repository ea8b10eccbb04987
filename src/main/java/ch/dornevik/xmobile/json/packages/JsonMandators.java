/*
 * Builds the mandator request URL and parses responses into MandatorModel objects through the
 * inherited protocol. With updateDb set, handleResponseArray deletes all stored mandators, inserts
 * each parsed one separately and then saves the current time in Settings as the last mandator
 * update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.MandatorTable;
import ch.dornevik.xmobile.databasehandler.model.MandatorModel;
import ch.dornevik.xmobile.json.protocols.JsonMandatorsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMandators extends JsonMandatorsProtocol
{
    private Context context;

    public JsonMandators(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public List<MandatorModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing happens before deleteAll, so a JSONException keeps the current mandators and
        // timestamp.
        List<MandatorModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearMandatorsFromDB();
            this.insertMandatorsToDB(list);
            // Called after the insert loop, so the time is only saved once every mandator has been
            // inserted without an exception.
            this.setLastUpdated();
        }
        return list;
    }

    public MandatorModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearMandatorsFromDB()
    {
        MandatorTable t = new MandatorTable(this.context);
        t.deleteAll();
    }

    private void insertMandatorsToDB(List<MandatorModel> mandators)
    {
        MandatorTable t = new MandatorTable(this.context);
        // One insert call per mandator, in list order; an empty list leaves the table empty.
        for(MandatorModel mandator : mandators)
        {
            t.insert(mandator);
        }
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateMandators(this.context,System.currentTimeMillis());
    }
}
