/*
 * Reads one expense attachment from JSON into an ExpenseAttachmentModel using the DOB-prefixed
 * number, name and size keys; any missing key throws JSONException.
 */
package ch.dornevik.xmobile.json.protocols;

import ch.dornevik.xmobile.databasehandler.model.ExpenseAttachmentModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonExpenseAttachmentsProtocol extends JsonProtocol<ExpenseAttachmentModel>
{
    @Override
    public ExpenseAttachmentModel parse(JSONObject item, int version) throws JSONException
    {
        ExpenseAttachmentModel model = new ExpenseAttachmentModel();

        model.setNr(item.getInt("DOB.Nummer"));
        model.setName(item.getString("DOB.Name"));
        // Size is taken as a long, so values beyond the int range are kept.
        model.setSize(item.getLong("DOB.Groesse"));

        return model;
    }
}
