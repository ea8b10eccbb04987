/*
 * Requests the last known positions for one driver number and maps each JSON object to a PTVBuddy
 * with a name and two coordinates.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.navigation.ptv.models.PTVBuddy;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPTVBuddiesProtocol extends JsonProtocol<PTVBuddy> {

    protected String getRequestUrl(Context context, int driverNr) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Ortung/LetztePositionen/")
                .append(driverNr)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected PTVBuddy parse(JSONObject jo, int version) throws JSONException {
        PTVBuddy ptvBuddy = new PTVBuddy();
        ptvBuddy.setName(jo.getString("Name"));
        // Coordinates are kept as the strings getString returns; no numeric conversion happens
        // here.
        ptvBuddy.setPosX(jo.getString("PosX"));
        ptvBuddy.setPosY(jo.getString("PosY"));
        return ptvBuddy;
    }
}
