/*
 * Builds the maintenance cost types URL and maps one cost type JSON object into a CostTypeModel.
 * Every key is read with a strict getter, so a missing one throws JSONException and no model is
 * returned.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCostTypesProtocol extends JsonProtocol<CostTypeModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Unterhalt/Kostenarten?version=1";
    }

    @Override
    protected CostTypeModel parse(JSONObject item, int version) throws JSONException
    {
        CostTypeModel costTypeModel = new CostTypeModel();
        costTypeModel.setNr(item.getInt("Nummer"));
        costTypeModel.setName(item.getString("Name"));
        costTypeModel.setUnit(item.getString("Einheit"));
        // JSONObject.getBoolean accepts a JSON boolean or the string true or false and throws for
        // anything else.
        costTypeModel.setKmNotMandatory(item.getBoolean("KmStandKeinMuss"));
        costTypeModel.setWithoutAmount(item.getBoolean("OhneBetrag"));

        return costTypeModel;
    }
}
