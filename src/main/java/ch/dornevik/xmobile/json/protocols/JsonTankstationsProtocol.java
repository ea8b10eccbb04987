/*
 * Builds the URL for the tank station list and maps one station JSON object to a TankstationModel
 * with its number, short name and name. All three keys are read with org.json getters, so a
 * missing or mistyped key throws JSONException and no model is returned.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.TankstationModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTankstationsProtocol extends JsonProtocol<TankstationModel>
{
    //region Methods

    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Unterhalt/Tankstellen?version=1";
    }

    @Override
    protected TankstationModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        TankstationModel tankstation = new TankstationModel();
        tankstation.setNr(jsonObject.getInt("Nummer"));
        tankstation.setNameShort(jsonObject.getString("Kurzbezeichnung"));
        tankstation.setName(jsonObject.getString("Bezeichnung"));

        return tankstation;
    }

    //endregion
}
