/*
 * Builds the mandators URL and maps one mandator JSON object into a MandatorModel with number,
 * name and name1. Every key is required, so a missing one throws JSONException and no model is
 * returned.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.MandatorModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMandatorsProtocol extends JsonProtocol<MandatorModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Mandanten?version=1";
    }

    @Override
    protected MandatorModel parse(JSONObject item, int version) throws JSONException
    {
        MandatorModel mandatorModel = new MandatorModel();

        mandatorModel.setNr(item.getInt("Nummer"));
        mandatorModel.setName(item.getString("Name"));
        mandatorModel.setName1(item.getString("Name1"));

        return mandatorModel;
    }
}
