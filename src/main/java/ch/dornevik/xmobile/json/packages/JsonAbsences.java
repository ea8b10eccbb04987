/*
 * Builds the absences request URL for one person and parses server responses into AbsenceModel
 * objects through the inherited protocol methods. The person number given to the constructor is
 * used for two things: the request URL, and the deleteAllButSending call that handleResponseArray
 * makes before inserting the parsed list, when asked to update the database.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.json.protocols.JsonAbsencesProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAbsences extends JsonAbsencesProtocol
{
    private Context context;
    private int personNr;

    public JsonAbsences(Context context,int personNr)
    {
        this.context = context;
        this.personNr = personNr;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context,this.personNr);
    }

    public List<AbsenceModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing runs before any table change, so a JSONException leaves the stored absences as
        // they were.
        List<AbsenceModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearAbsencesFromDB(this.personNr);
            this.insertAbsencesToDB(list);
        }
        return list;
    }

    public AbsenceModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearAbsencesFromDB(int personNr)
    {
        AbsenceTable t = new AbsenceTable(this.context);
        t.deleteAllButSending(personNr);
    }

    private void insertAbsencesToDB(List<AbsenceModel> absences)
    {
        AbsenceTable t = new AbsenceTable(this.context);
        // Absences are inserted one call at a time, in list order; an empty response list inserts
        // nothing after the clear step.
        for(AbsenceModel absence : absences)
        {
            t.insert(absence);
        }
    }
}
