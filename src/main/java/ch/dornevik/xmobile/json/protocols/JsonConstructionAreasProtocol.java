/*
 * Supplies the URLs for the construction-site endpoints (list, excavation document list, add) and
 * maps one site JSON object onto a ConstructionAreaModel. Every URL starts with the base class's
 * protocol-and-port prefix and ends with version=1. parse requires every key except AushubStatus.
 * That key defaults to "0" before ExcavationStatus.fromKey converts it.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.module.weighing.enums.ExcavationStatus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConstructionAreasProtocol extends JsonProtocol<ConstructionAreaModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Baustellen?version=1";
    }

    protected String getRequestUrlConstructionAreaExcavationAreaPdfList(Context context, int constructionAreaId)
    {
        // The id becomes a path segment: id 42 gives prefix +
        // "/Baustellen/42/AushubDocs?version=1".
        return getRequestProtocolAndPort(context) + "/Baustellen/" + constructionAreaId + "/AushubDocs?version=1";
    }

    protected String getRequestUrlAdd(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Baustellen/Add?version=1";
    }

    @Override
    protected ConstructionAreaModel parse(JSONObject item, int version) throws JSONException
    {
        ConstructionAreaModel constructionAreaModel = new ConstructionAreaModel();

        // The server id is read as an int and stored apart from Nummer, which is read as a string.
        constructionAreaModel.setServerId(item.getInt("Id"));
        constructionAreaModel.setCustomerNr(item.getInt("KundenNr"));
        constructionAreaModel.setNr(item.getString("Nummer"));
        constructionAreaModel.setName(item.getString("Name"));
        constructionAreaModel.setStreet(item.getString("Strasse"));
        constructionAreaModel.setZip(item.getString("Plz"));
        constructionAreaModel.setCity(item.getString("Ort"));
        constructionAreaModel.setCountry(item.getString("Land"));
        constructionAreaModel.setExcavationStatus(ExcavationStatus.fromKey(getStringSafety(item, "AushubStatus", "0")));

        return constructionAreaModel;
    }
}
