/*
 * Builds the absences URL for one person and turns each absence JSON object into an AbsenceModel,
 * including its nested attachments. parse reads the SAA-prefixed keys and converts the two date
 * strings into epoch milliseconds. It maps the status code through AbsenceState and hands each
 * entry of the optional Attachments array to JsonAbsenceAttachmentsProtocol. A date parse failure
 * is rethrown as JSONException, so callers handle a single exception type.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.AbsenceAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonAbsencesProtocol extends JsonProtocol<AbsenceModel>
{
    protected String getRequestUrl(Context context, int personNr)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Absenzen/" + personNr + "?version=1";
    }

    @Override
    protected AbsenceModel parse(JSONObject item, int version) throws JSONException
    {
        AbsenceModel absenceModel = new AbsenceModel();

        absenceModel.setNr(item.getInt("SAA.Nummer"));
        // PersonalNr may be absent, and the safety getter then supplies 0; the other keys are read
        // strictly.
        absenceModel.setDriverNr(getIntSafety(item, "SAA.PersonalNr", 0));
        absenceModel.setTimeType(item.getInt("SAA.Zeitart"));
        try
        {
            // The pattern expects a numeric zone offset such as +0100 after the seconds. A new
            // formatter is created on each call because SimpleDateFormat instances are not
            // thread-safe to share.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date dateStart = sdf.parse(item.getString("SAA.DatumZeitVon"));
            absenceModel.setStart(dateStart.getTime());
            Date dateEnd = sdf.parse(item.getString("SAA.DatumZeitBis"));
            absenceModel.setEnd(dateEnd.getTime());
        }
        catch (ParseException e)
        {
            throw new JSONException(Helper.getExceptionString(e));
        }
        absenceModel.setNote(item.getString("SAA.BemerkungEin"));
        absenceModel.setState(AbsenceState.getAbsenceState(item.getInt("SAA.Status")));

        // The null check treats a missing Attachments array as no attachments, and the model's
        // list is then left as created.
        JSONArray attachments = getJSONArraySafety(item, "Attachments");
        if (attachments != null)
        {
            for (int i = 0; i < attachments.length(); i++)
            {
                // A new attachment parser is created for each element and its public parse is
                // called with the same version.
                JsonAbsenceAttachmentsProtocol jsonAbsenceAttachmentsProtocol = new JsonAbsenceAttachmentsProtocol();
                AbsenceAttachmentModel absenceWeighingAddProtocolModelAdditional = jsonAbsenceAttachmentsProtocol.parse(attachments.getJSONObject(i), version);

                absenceModel.getAttachments().add(absenceWeighingAddProtocolModelAdditional);
            }
        }

        return absenceModel;
    }
}
