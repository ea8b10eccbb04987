/*
 * Builds URLs for the stamp list and for the last stamp of a given number, and maps one stamp JSON
 * object to a TimerecordingsStampModel. The stamp kind comes from the integer SSP.Art through
 * TimeType.getType. SSP.DatumZeit is parsed into epoch milliseconds, and a ParseException is
 * rethrown as JSONException.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.timerecording.enums.TimeType;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsStampModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTimerecordingStampsProtocol extends JsonProtocol<TimerecordingsStampModel>
{
    //region Methods

    protected String getRequestUrl(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Stempelungen/" + nr + "?version=1";
    }

    /**
     * Uses the same base and version parameter as getRequestUrl but targets the path for the
     * single last stamp.
     */
    protected String getUrlLastTimeStamp(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Stempelung/Letzte/" + nr + "?version=1";
    }

    @Override
    protected TimerecordingsStampModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        TimerecordingsStampModel timestamp = new TimerecordingsStampModel();
        timestamp.setTimeType(TimeType.getType(jsonObject.getInt("SSP.Art")));
        try
        {
            // The pattern needs the zone as an offset such as +0100, and a text that does not
            // match aborts the parse.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            timestamp.setTimestamp(simpleDateFormat.parse(jsonObject.getString("SSP.DatumZeit")).getTime());
        }
        catch (ParseException parseException)
        {
            throw new JSONException(Helper.getExceptionString(parseException));
        }
        // The project number and name default to 0 and an empty string, so a stamp without a
        // project still yields a model.
        timestamp.setProjectNr(getIntSafety(jsonObject,"SSP.ProjektNr", 0));
        timestamp.setProjectName(getStringSafety(jsonObject, "PRJ.Bezeichnung", ""));

        return timestamp;
    }

    //endregion
}
