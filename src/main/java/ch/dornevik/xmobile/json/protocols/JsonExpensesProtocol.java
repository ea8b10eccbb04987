/*
 * Builds the expenses URL for a person and flattens the server's day-grouped response into a list
 * of ExpenseModel objects. The array parse walks each day entry and parses its SKK.Datum into
 * epoch milliseconds. It maps every object in that day's Spesen array through the single-object
 * parse, then stamps each result with the day's timestamp and with the personNr given to the
 * constructor. The single-object parse reads the SKS-prefixed fields and hands any Attachments
 * entries to JsonExpenseAttachmentsProtocol.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.ExpenseAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.expense.models.ExpensesHeaderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonExpensesProtocol extends JsonProtocol<ExpenseModel>
{
    /**
     * Set once in the constructor and copied into every parsed expense. It is separate from the
     * personNr passed to getRequestUrl, so callers must keep the two in step.
     */
    private int personNr;

    protected JsonExpensesProtocol(int personNr)
    {
        this.personNr = personNr;
    }

    protected String getRequestUrl(Context context, int personNr)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Spesen/" + personNr + "?version=1";
    }

    @Override
    protected List<ExpenseModel> parse(JSONArray response, int version) throws JSONException
    {
        // this will be the return list
        List<ExpenseModel> expenseModels = new ArrayList<>();

        // combine SKK.Datum with each SKS
        for (int i = 0; i < response.length(); i++)
        {
            JSONObject mainItem = response.getJSONObject(i);

            Date date;
            try
            {
                // A new formatter is made for each day entry. The pattern needs a numeric offset
                // such as +0100 after the seconds, and a ParseException is turned into
                // JSONException, which aborts the whole response.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                date = sdf.parse(mainItem.getString("SKK.Datum"));
            }
            catch (ParseException e)
            {
                throw new JSONException(Helper.getExceptionString(e));
            }

            // The day's time is wrapped in a header model and read back through getTimestamp when
            // the items are stamped.
            ExpensesHeaderModel header = new ExpensesHeaderModel(date.getTime());

            JSONArray hoursList = mainItem.getJSONArray("Spesen");

            // Items of one day are collected first and then stamped together, so a day with two
            // Spesen entries yields two models sharing that day's timestamp and personNr.
            List<ExpenseModel> list = new ArrayList<>();
            for (int j = 0; j < hoursList.length(); j++)
            {
                JSONObject item = hoursList.getJSONObject(j);

                // Calls the single-object overload below; the day-level timestamp and personNr are
                // not known there and are set afterwards.
                ExpenseModel expenseModel = parse(item, version);

                list.add(expenseModel);
            }

            for (ExpenseModel model : list)
            {
                model.setTimestamp(header.getTimestamp());
                model.setPersonNr(this.personNr);
                expenseModels.add(model);
            }
        }

        return expenseModels;
    }

    @Override
    protected ExpenseModel parse(JSONObject item, int version) throws JSONException
    {
        ExpenseModel expenseModel = new ExpenseModel();

        // StundenNr is optional and becomes 0 when missing; every other SKS key is required.
        expenseModel.setHoursNr(getIntSafety(item, "SKS.StundenNr", 0));
        expenseModel.setNr(item.getInt("SKS.Nummer"));
        expenseModel.setType(item.getInt("SKS.Spesenart"));
        expenseModel.setQuantity((float) item.getDouble("SKS.Menge"));
        expenseModel.setValuation((float) item.getDouble("SKS.Ansatz"));
        expenseModel.setAmount((float) item.getDouble("SKS.Betrag"));
        expenseModel.setNote(item.getString("SKS.Bemerkung"));

        // A missing Attachments array leaves the expense's attachment list as created.
        JSONArray attachments = getJSONArraySafety(item, "Attachments");
        if (attachments != null)
        {
            for (int i = 0; i < attachments.length(); i++)
            {
                JsonExpenseAttachmentsProtocol jsonExpenseAttachmentsProtocol = new JsonExpenseAttachmentsProtocol();
                ExpenseAttachmentModel expenseAttachmentModel = jsonExpenseAttachmentsProtocol.parse(attachments.getJSONObject(i), version);

                expenseModel.getAttachments().add(expenseAttachmentModel);
            }
        }

        return expenseModel;
    }
}
