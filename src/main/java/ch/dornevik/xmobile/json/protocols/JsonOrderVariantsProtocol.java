/*
 * Requests the list of order variants and maps each JSON object to an OrderVariantModel with
 * number, long and short name, and four flags.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonOrderVariantsProtocol extends JsonProtocol<OrderVariantModel> {

    protected String getRequestUrl(Context context) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Auftrag/Varianten")
                .append(paramVersion)
                .toString();
    }

    @Override
    protected OrderVariantModel parse(JSONObject jo, int version) throws JSONException {
        final OrderVariantModel orderVariantModel = new OrderVariantModel();
        orderVariantModel.setNumber(jo.getInt("Nummer"));
        orderVariantModel.setName(jo.getString("Bezeichnung"));
        orderVariantModel.setNameShort(jo.getString("Kurzbezeichnung"));
        // The four flags are read with getBoolean and have no defaults. A variant lacking any of
        // MitBaustelle, MitDeponieMaterial, MitLadeAbladeadresse or MitMulden makes the whole
        // parse throw.
        orderVariantModel.setWithConstructionArea(jo.getBoolean("MitBaustelle"));
        orderVariantModel.setWithDumpMaterial(jo.getBoolean("MitDeponieMaterial"));
        orderVariantModel.setWithLoadUnload(jo.getBoolean("MitLadeAbladeadresse"));
        orderVariantModel.setWithSkips(jo.getBoolean("MitMulden"));
        return orderVariantModel;
    }
}
