/*
 * Builds the efforts URL, optionally filtered by order or by mandator and order, and maps one
 * effort JSON object into an EffortModel. The filtered variants reuse the plain URL and append
 * their query parameters after version=1. parse fills optional fields with defaults and reads the
 * rest strictly.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.EffortModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonEffortsProtocol extends JsonProtocol<EffortModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Leistungen?version=1";
    }

    protected String getRequestUrl(Context context, int mandatorNr, int orderNr)
    {
        // Mandator 2 and order 55 give prefix + "/Leistungen?version=1&mandant=2&orderNr=55".
        return getRequestUrl(context) + "&mandant=" + mandatorNr + "&orderNr=" + orderNr;
    }

    protected String getRequestUrl(Context context, int orderNr)
    {
        return getRequestUrl(context) + "&orderNr=" + orderNr;
    }

    @Override
    protected EffortModel parse(JSONObject item, int version) throws JSONException
    {
        EffortModel effortModel = new EffortModel();

        effortModel.setNr(item.getInt("Nummer"));
        effortModel.setTitle(item.getString("Bezeichnung"));
        effortModel.setUnit(item.getString("Einheit"));
        effortModel.setText(item.getString("Text"));
        // If DeponieEingabe is absent, dump input defaults to enabled; dump number and group
        // default to 0.
        effortModel.setDumpInput(getBooleanSafety(item, "DeponieEingabe", true));
        effortModel.setDumpNr(getIntSafety(item, "DeponieNr", 0));
        // The factor is read as a double and narrowed to float, keeping about seven significant
        // digits.
        effortModel.setConversionFactorVolume((float) item.getDouble("UmrechnungsfaktorVolumen"));
        effortModel.setGroupNr(getIntSafety(item, "Gruppe", 0));
        effortModel.setAllowedOrderTypes(item.getString("Auftragsarten"));

        return effortModel;
    }
}
