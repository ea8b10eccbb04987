/*
 * Requests the package-item master list and maps each JSON object to a PackageItemModel. All five
 * keys, each prefixed with GEB., are mandatory, and any missing one makes parse throw
 * JSONException.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPackageItemsProtocol extends JsonProtocol<PackageItemModel> {

    protected String getRequestUrl(Context context) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Auftrag/Gebinde")
                .append(paramVersion)
                .toString();
    }

    @Override
    protected PackageItemModel parse(JSONObject jo, int version) throws JSONException {
        final PackageItemModel packageItemModel = new PackageItemModel();
        packageItemModel.setNr(jo.getInt("GEB.Nummer"));
        packageItemModel.setTitleShort(jo.getString("GEB.Kurzbez"));
        packageItemModel.setTitle(jo.getString("GEB.Bezeichnung"));
        // The dimensions stay a free-form string; no parsing into numbers takes place.
        packageItemModel.setDimensions(jo.getString("GEB.Abmessung"));
        packageItemModel.setAccounting(jo.getBoolean("GEB.Lagerbuchhaltung"));
        return packageItemModel;
    }
}
