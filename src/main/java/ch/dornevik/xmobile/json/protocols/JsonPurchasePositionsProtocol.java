/*
 * Fetches the positions of one purchase order and maps them to PurchasePosition objects. The
 * reply's data is an object holding the list under Positionen, so handleResponseArray is
 * overridden to unwrap it. The inherited array parse then calls parse per position.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.storage.models.PurchasePosition;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPurchasePositionsProtocol extends JsonProtocol<PurchasePosition> {

    /**
     * The purchase number is a string and goes into the path unchanged, followed by the version
     * query.
     */
    protected String getRequestUrl(Context context, String purchaseNr) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Lager/Bestellpositionen/")
                .append(purchaseNr)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected List<PurchasePosition> handleResponseArray(final JSONObject jsonObject) throws JSONException {
        super.checkJsonSuccess(jsonObject);
        // Data is read as an object here, not as an array, because the positions sit one level
        // deeper.
        final JSONObject data = super.getDataObject(jsonObject);
        final int version = super.getVersion(jsonObject);
        // fails if the response carries no purchase number
        data.getInt("BestellNr");
        return super.parse(data.getJSONArray("Positionen"), version);
    }

    @Override
    protected PurchasePosition parse(final JSONObject jo, final int version) throws JSONException {
        final PurchasePosition purchasePosition = new PurchasePosition();
        purchasePosition.setMaterialNr(jo.getInt("WBP.MaterialNr"));
        purchasePosition.setMaterial(jo.getString("WKM.Bezeichnung"));
        purchasePosition.setUnit(jo.getString("LE0.Einheit"));
        purchasePosition.setQuantity((float)jo.getDouble("WBP.Menge"));
        // Gebucht is stored as the arrived quantity next to WBP.Menge; both are mandatory and
        // narrowed to float.
        purchasePosition.setQuantityArrived((float)jo.getDouble("Gebucht"));
        return purchasePosition;
    }
}
