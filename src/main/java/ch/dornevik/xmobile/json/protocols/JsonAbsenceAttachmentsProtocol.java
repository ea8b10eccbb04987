/*
 * Reads one absence attachment from JSON into an AbsenceAttachmentModel, taking its number, name
 * and size; a missing key makes the strict getter throw JSONException.
 */
package ch.dornevik.xmobile.json.protocols;

import ch.dornevik.xmobile.databasehandler.model.AbsenceAttachmentModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAbsenceAttachmentsProtocol extends JsonProtocol<AbsenceAttachmentModel>
{
    @Override
    public AbsenceAttachmentModel parse(JSONObject item, int version) throws JSONException
    {
        AbsenceAttachmentModel model = new AbsenceAttachmentModel();

        model.setNr(item.getInt("Nummer"));
        model.setName(item.getString("Name"));
        // Size is read as a long, so values beyond the int range are kept.
        model.setSize(item.getLong("Groesse"));

        return model;
    }
}
