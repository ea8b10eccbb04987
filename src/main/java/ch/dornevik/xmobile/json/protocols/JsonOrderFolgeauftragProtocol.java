/*
 * Requests the follow-up order options and maps each JSON object to an OrderFolgeauftragModel
 * holding an Id and a Bezeichnung, both mandatory.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderFolgeauftragModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonOrderFolgeauftragProtocol extends JsonProtocol<OrderFolgeauftragModel> {

    protected String getRequestUrl(Context context) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Auftrag/Folgeauftrag")
                .append(paramVersion)
                .toString();
    }

    @Override
    protected OrderFolgeauftragModel parse(final JSONObject jo, final int version) throws JSONException {
        final OrderFolgeauftragModel orderFolgeauftragModel = new OrderFolgeauftragModel();
        // The int is narrowed to short, so only Ids from -32768 to 32767 pass unchanged; for
        // example 40000 would become -25536.
        orderFolgeauftragModel.setId((short)jo.getInt("Id"));
        orderFolgeauftragModel.setBezeichnung(jo.getString("Bezeichnung"));
        return orderFolgeauftragModel;
    }
}
