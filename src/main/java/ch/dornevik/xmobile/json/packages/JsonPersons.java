/*
 * Fetches persons, either all of them or those for one relation number, and parses the response
 * through JsonPersonsProtocol using the stored Context. With the debug flag set, the parsed list
 * replaces the rows in PersonTable and the refresh time is saved in Settings. Parsing comes first,
 * so a JSONException changes neither the table nor the timestamp.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.json.protocols.JsonPersonsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPersons extends JsonPersonsProtocol {

    private Context context;

    public JsonPersons(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Passes the relation number together with the stored Context; the overload above passes the
     * Context alone.
     */
    public String getRequestUrl(int relationNumber) {
        return super.getRequestUrl(context, relationNumber);
    }

    /**
     * Handle the result
     * @param jsonData data
     * @param debug replace the stored persons with the result
     * @return List of PersonModel
     */
    public List<PersonModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<PersonModel> personModels = super.handleResponseArray(jsonData);

        // The table is emptied before the insert, and the timestamp is written only once the
        // insert has returned. An empty list therefore leaves the table empty and still counts as
        // a refresh.
        if (debug == true) {
            clearPersonsFromDB();
            insertPersonsToDB(personModels);
            setLastUpdated();
        }

        return personModels;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return PersonModel
     */
    @Override
    public PersonModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (PersonModel) super.handleResponseObject(jsonData);
    }

    private void clearPersonsFromDB() {
        PersonTable personTable = new PersonTable(context);
        personTable.deleteAll();
    }

    private void insertPersonsToDB(List<PersonModel> persons) {
        PersonTable personTable = new PersonTable(context);
        // The whole list goes to PersonTable in a single insert call instead of row by row.
        personTable.insert(persons);
    }

    private void setLastUpdated() {
        Settings.setLastUpdatePersons(context, System.currentTimeMillis());
    }
}
