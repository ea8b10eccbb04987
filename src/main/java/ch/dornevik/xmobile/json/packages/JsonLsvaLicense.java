/*
 * Builds the LSVA license request URL from a license string and parses responses into
 * LsvaLicenseModel objects through the inherited protocol; nothing is written to the database.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonLsvaLicenseProtocol;
import ch.dornevik.xmobile.module.lsva.models.LsvaLicenseModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLsvaLicense extends JsonLsvaLicenseProtocol
{
    private Context context;

    public JsonLsvaLicense(Context context)
    {
        this.context = context;
    }

    /**
     * The license string goes unchanged, with the stored context, to the protocol's URL builder.
     */
    public String getRequestUrl(String licence)
    {
        return this.getRequestUrl(this.context,licence);
    }

    public List<LsvaLicenseModel> handleResponseArray(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseArray(responseObject);
    }

    public LsvaLicenseModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }
}
