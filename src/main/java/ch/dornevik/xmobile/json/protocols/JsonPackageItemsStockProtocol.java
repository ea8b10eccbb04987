/*
 * Requests the package-item stock of one vehicle, optionally with a reference time. Each JSON
 * object is mapped to a PackageItemStockModel with number, name, unit, note and stock level.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.general.models.PackageItemStockModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPackageItemsStockProtocol extends JsonProtocol<PackageItemStockModel> {

    protected String getRequestUrl(Context context, int vehicleNr) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Gebindebestand/")
                .append(vehicleNr)
                .append(paramVersion)
                .toString();
    }

    /**
     * Builds on the single-vehicle URL, which already ends with ?version=1, so the reference is
     * added with & as a second query parameter. For vehicle 7 the tail reads
     * /Gebindebestand/7?version=1&Referenz= followed by dateTime as given.
     */
    protected String getRequestUrl(Context context, int vehicleNr, String dateTime) {
        return new StringBuilder(getRequestUrl(context, vehicleNr))
                .append("&Referenz=")
                .append(dateTime)
                .toString();
    }

    @Override
    protected PackageItemStockModel parse(JSONObject jo, int version) throws JSONException {
        final PackageItemStockModel packageItemStockModel = new PackageItemStockModel();
        packageItemStockModel.setNr(jo.getInt("GebindeNr"));
        packageItemStockModel.setName(jo.getString("GebindeBezeichnung"));
        packageItemStockModel.setUnit(jo.getString("GebindeEinheit"));
        packageItemStockModel.setNote(jo.getString("Bemerkung"));
        // Stock is read as double and narrowed to float; a missing value throws rather than
        // defaulting to 0.
        packageItemStockModel.setStock((float)jo.getDouble("Bestand"));
        return packageItemStockModel;
    }
}
