/*
 * Defines how workshop repair types are fetched: the request URL is the base protocol and port
 * plus a fixed repair-types path with version 1. parse builds one WorkshopRepairTypeModel from a
 * JSON object.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonWorkshopRepairTypesProtocol extends JsonProtocol<WorkshopRepairTypeModel> {

    protected String getRequestUrl(Context context) {
        return getRequestProtocolAndPort(context) + "/Werkstatt/Reparaturarten?version=1";
    }

    @Override
    protected WorkshopRepairTypeModel parse(JSONObject jsonObject, int requestCount) throws JSONException {
        final WorkshopRepairTypeModel model = new WorkshopRepairTypeModel();
        // getInt and getString throw JSONException when "Nummer" or "Bezeichnung" is missing or
        // has the wrong type, so one bad entry makes parse fail.
        model.setNr(jsonObject.getInt("Nummer"));
        model.setTitle(jsonObject.getString("Bezeichnung"));
        return model;
    }
}
