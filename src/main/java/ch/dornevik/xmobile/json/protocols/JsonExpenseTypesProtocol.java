/*
 * Builds the expense types URL and maps one expense type JSON object into an ExpenseTypeModel with
 * number, name and rate, read from SSA-prefixed keys.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonExpenseTypesProtocol extends JsonProtocol<ExpenseTypeModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Spesenarten?version=1";
    }

    @Override
    protected ExpenseTypeModel parse(JSONObject item, int version) throws JSONException
    {
        ExpenseTypeModel expenseTypeModel = new ExpenseTypeModel();

        expenseTypeModel.setNr(item.getInt("SSA.Nummer"));
        expenseTypeModel.setName(item.getString("SSA.Bezeichnung"));
        // Ansatz is read as a double and narrowed to float for the model.
        expenseTypeModel.setValuation((float) item.getDouble("SSA.Ansatz"));

        return expenseTypeModel;
    }
}
