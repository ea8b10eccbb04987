/*
 * Fetches the positions of an order for a given date and turns them into OrderPosition objects.
 * Here the reply's data is an object that wraps the list under Positionen, so handleResponseArray
 * is overridden to unwrap it. The inherited array parse then calls parse once per position.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.storage.models.OrderPosition;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonOrderPositionsProtocol extends JsonProtocol<OrderPosition> {

    protected String getRequestUrl(Context context, String date) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Lager/Auftragspositionen/")
                .append(date)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected List<OrderPosition> handleResponseArray(final JSONObject jsonObject) throws JSONException {
        super.checkJsonSuccess(jsonObject);
        final JSONObject data = super.getDataObject(jsonObject);
        final int version = super.getVersion(jsonObject);
        // fails if the response carries no order number
        data.getInt("AuftragsNr");
        return super.parse(data.getJSONArray("Positionen"), version);
    }

    @Override
    protected OrderPosition parse(JSONObject jo, int version) throws JSONException {
        final OrderPosition orderPosition = new OrderPosition();
        orderPosition.setMaterialNr(jo.getInt("WKL.MaterialNr"));
        orderPosition.setMaterial(jo.getString("WKM.Bezeichnung"));
        orderPosition.setUnit(jo.getString("LE0.Einheit"));
        // Quantity is read as double and stored as float; like the other three keys it is
        // mandatory.
        orderPosition.setQuantity((float)jo.getDouble("WKL.Menge"));
        return orderPosition;
    }
}
