/*
 * Builds the URL for one order's effort summary at a given time and maps each summary JSON object
 * into an EffortSummaryModel with number, title, unit and quantity, all read strictly.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.order.models.EffortSummaryModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonEffortsSummaryProtocol extends JsonProtocol<EffortSummaryModel>
{
    protected String getRequestUrl(Context context, int orderNr, String timestamp)
    {
        // Order 7 with timestamp T gives prefix + "/Auftrag/Leistungen/7?version=1&datum=T", where
        // T is inserted exactly as passed.
        return getRequestProtocolAndPort(context) + "/Auftrag/Leistungen/" + orderNr + "?version=1&datum=" + timestamp;
    }

    @Override
    protected EffortSummaryModel parse(JSONObject item, int version) throws JSONException
    {
        EffortSummaryModel effortSummaryModel = new EffortSummaryModel();

        effortSummaryModel.setNr(item.getInt("Nummer"));
        effortSummaryModel.setTitle(item.getString("Bezeichnung"));
        effortSummaryModel.setUnit(item.getString("Einheit"));
        effortSummaryModel.setQuantity((float) item.getDouble("Menge"));

        return effortSummaryModel;
    }
}
