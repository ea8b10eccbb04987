/*
 * Builds the expense-type request URL and parses responses into ExpenseTypeModel objects. With
 * updateDb set, handleResponseArray empties the expense-type table and inserts the parsed list;
 * unlike the other reference lists, no last-update time is recorded.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.ExpenseTypeTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;
import ch.dornevik.xmobile.json.protocols.JsonExpenseTypesProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonExpenseTypes extends JsonExpenseTypesProtocol
{
    private Context context;

    public JsonExpenseTypes(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public List<ExpenseTypeModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing runs first, so a JSONException leaves the stored expense types in place.
        List<ExpenseTypeModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearExpenseTypesFromDB();
            this.insertExpenseTypesToDB(list);
        }
        return list;
    }

    public ExpenseTypeModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearExpenseTypesFromDB()
    {
        ExpenseTypeTable t = new ExpenseTypeTable(this.context);
        t.deleteAll();
    }

    private void insertExpenseTypesToDB(List<ExpenseTypeModel> expense_types)
    {
        ExpenseTypeTable t = new ExpenseTypeTable(this.context);
        // Inserts one row per call, in list order; an empty list leaves the table empty after
        // deleteAll.
        for(ExpenseTypeModel type : expense_types)
        {
            t.insert(type);
        }
    }
}
