/*
 * Builds the hours URL for a given number and turns one hours JSON object into a
 * TimerecordingsHoursModel made of a header and a list of child positions. The header holds the
 * SKK.Datum timestamp in epoch milliseconds. Each element of the required Positionen array becomes
 * one child with a description, start, end and duration in minutes. Every timestamp uses the
 * pattern yyyy-MM-dd'T'HH:mm:ssZ, and any parse error is rethrown as JSONException, so one bad
 * position rejects the whole entry.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursChildModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursHeaderModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTimerecordingHoursProtocol extends JsonProtocol<TimerecordingsHoursModel>
{
    //region Methods

    protected String getRequestUrl(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Stunden/" + nr + "?version=1";
    }

    @Override
    protected TimerecordingsHoursModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        TimerecordingsHoursModel timerecordingHours = new TimerecordingsHoursModel();
        // timeStamp starts as null, but the catch block always throws, so by the time the header
        // is built it holds the parsed date.
        Date timeStamp = null;
        try
        {
            timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(jsonObject.getString("SKK.Datum"));
        }
        catch (ParseException parseException)
        {
            throw new JSONException(Helper.getExceptionString(parseException));
        }

        timerecordingHours.setHeader(new TimerecordingsHoursHeaderModel(timeStamp.getTime()));

        List<TimerecordingsHoursChildModel> timerecordingHoursChilds = new ArrayList<TimerecordingsHoursChildModel>();
        // getJSONArray throws when Positionen is missing, so a payload without positions must
        // still send an array. An empty array produces an empty child list.
        JSONArray jsonArrayPosition = jsonObject.getJSONArray("Positionen");
        for (int cnt = 0; cnt < jsonArrayPosition.length(); cnt++)
        {
            JSONObject jsonChild = jsonArrayPosition.getJSONObject(cnt);

            TimerecordingsHoursChildModel timerecordingHoursChild = new TimerecordingsHoursChildModel();
            timerecordingHoursChild.setDescription(jsonChild.getString("SKZ.Bezeichnung"));
            try
            {
                // Start and end are stored as epoch milliseconds. The duration is taken as sent in
                // SKP.DauerMin, not computed from them.
                timerecordingHoursChild.setTimeFrom(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(jsonChild.getString("SKP.ZeitVon")).getTime());
                timerecordingHoursChild.setTimeTo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(jsonChild.getString("SKP.ZeitBis")).getTime());
            }
            catch (ParseException parseException)
            {
                throw new JSONException(Helper.getExceptionString(parseException));
            }
            timerecordingHoursChild.setDurationMinutes(jsonChild.getInt("SKP.DauerMin"));

            timerecordingHoursChilds.add(timerecordingHoursChild);
        }

        timerecordingHours.setChilds(timerecordingHoursChilds);

        return timerecordingHours;
    }

    //endregion
}
