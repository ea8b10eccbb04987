/*
 * Builds the URL for the time type list and maps one time type JSON object to a TimeTypeModel. The
 * number and name are required, and a missing one throws JSONException.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTimeTypesProtocol extends JsonProtocol<TimeTypeModel>
{
    //region Methods

    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Zeitarten?version=1";
    }

    @Override
    protected TimeTypeModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        TimeTypeModel timeType = new TimeTypeModel();
        timeType.setNr(jsonObject.getInt("SKZ.Nummer"));
        timeType.setName(jsonObject.getString("SKZ.Bezeichnung"));
        // All five category flags go through the helper with false as the default. An entry that
        // sends none of them therefore counts as none of work, pause, vacation, compensation or
        // absence.
        timeType.setWork(getBooleanSafety(jsonObject, "SKZ.Arbeitszeit", false));
        timeType.setPause(getBooleanSafety(jsonObject, "SKZ.Pause", false));
        timeType.setVacation(getBooleanSafety(jsonObject, "SKZ.Ferien", false));
        timeType.setCompensation(getBooleanSafety(jsonObject, "SKZ.Kompensation", false));
        timeType.setAbsence(getBooleanSafety(jsonObject, "SKZ.Abwesenheit", false));

        return timeType;
    }

    //endregion
}
