/*
 * Builds the license lookup URL for a device identifier and maps the license JSON, read from
 * MBG-prefixed keys, into an LsvaLicenseModel with number, imei and description.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.lsva.models.LsvaLicenseModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonLsvaLicenseProtocol extends JsonProtocol<LsvaLicenseModel>
{
    protected String getRequestUrl(Context context, String imei)
    {
        // The imei string is inserted as a path segment exactly as passed, without encoding.
        return getRequestProtocolAndPort(context) + "/Lsva/License/" + imei + "?version=1";
    }

    @Override
    protected LsvaLicenseModel parse(JSONObject item, int version) throws JSONException
    {
        LsvaLicenseModel lsvaLicenseModel = new LsvaLicenseModel();

        lsvaLicenseModel.setNr(item.getInt("MBG.Nummer"));
        lsvaLicenseModel.setImei(item.getString("MBG.IMEINummer"));
        lsvaLicenseModel.setDescription(item.getString("MBG.Bezeichnung"));

        return lsvaLicenseModel;
    }
}
