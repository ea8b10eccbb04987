/*
 * Builds the dumps URL and maps one dump JSON object into a DumpModel with number, description,
 * two name lines and address. Every key is required. A missing one makes the strict getter throw
 * JSONException, and no model is returned.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.DumpModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDumpsProtocol extends JsonProtocol<DumpModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Deponien?version=1";
    }

    @Override
    protected DumpModel parse(JSONObject item, int version) throws JSONException
    {
        DumpModel dumpModel = new DumpModel();

        dumpModel.setNr(item.getInt("Nummer"));
        dumpModel.setDescription(item.getString("Bezeichnung"));
        dumpModel.setName1(item.getString("Name1"));
        // Name2 is read strictly here, unlike the customer parser, which defaults it to an empty
        // string.
        dumpModel.setName2(item.getString("Name2"));
        dumpModel.setStreet(item.getString("Strasse"));
        dumpModel.setZip(item.getString("Plz"));
        dumpModel.setCity(item.getString("Ort"));
        dumpModel.setCountry(item.getString("Land"));

        return dumpModel;
    }
}
