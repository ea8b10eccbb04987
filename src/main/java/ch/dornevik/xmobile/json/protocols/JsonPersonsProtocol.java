/*
 * Requests either the whole staff list or a single person for time tracking and maps each JSON
 * object to a PersonModel. Number, names and the pincode are mandatory; only the expenses flag is
 * optional.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.PersonModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPersonsProtocol extends JsonProtocol<PersonModel> {

    protected String getRequestUrl(Context context) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Zeiterfassung/Personal")
                .append(paramVersion)
                .toString();
    }

    /**
     * Same path as the list URL plus the person number as a segment, e.g.
     * /Zeiterfassung/Personal/12?version=1.
     */
    protected String getRequestUrl(Context context, int personNr) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Zeiterfassung/Personal/")
                .append(personNr)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected PersonModel parse(JSONObject jo, int version) throws JSONException {
        final PersonModel personModel = new PersonModel();
        personModel.setNr(jo.getInt("FR0.FahrerNummer"));
        personModel.setSearchname(jo.getString("FR0.Suchname"));
        personModel.setForename(jo.getString("FR0.Vorname"));
        personModel.setLastname(jo.getString("FR0.Name"));
        personModel.setPassword(jo.getString("FR0.MobStampPincode"));
        // When FR0.SpesenAbrechnen is missing or not a boolean, expenses default to true, so a
        // person counts as settling expenses unless the reply says otherwise.
        personModel.setExpenses(getBooleanSafety(jo, "FR0.SpesenAbrechnen", true));
        return personModel;
    }
}
