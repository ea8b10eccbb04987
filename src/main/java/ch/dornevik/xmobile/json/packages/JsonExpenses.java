/*
 * Builds the expenses request URL for one person and parses responses into ExpenseModel objects.
 * The person number reaches the protocol constructor, the URL and the delete step, which calls
 * deleteAllOfPersonAndSent for that person before the parsed list is inserted, when updateDb is
 * set.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.json.protocols.JsonExpensesProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonExpenses extends JsonExpensesProtocol
{
    private Context context;
    private int personNr;

    public JsonExpenses(Context context,int personNr)
    {
        // The person number is handed to the protocol's constructor as well as kept here for the
        // URL and delete calls.
        super(personNr);
        this.context = context;
        this.personNr = personNr;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context,this.personNr);
    }

    public List<ExpenseModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing comes before the delete, so a JSONException leaves the person's stored expenses
        // as they were.
        List<ExpenseModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearExpensesFromDB();
            this.insertExpensesToDB(list);
        }
        return list;
    }

    public ExpenseModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearExpensesFromDB()
    {
        ExpenseTable t = new ExpenseTable(this.context);
        t.deleteAllOfPersonAndSent(this.personNr);
    }

    private void insertExpensesToDB(List<ExpenseModel> expenses)
    {
        ExpenseTable t = new ExpenseTable(this.context);
        t.insert(expenses);
    }
}
