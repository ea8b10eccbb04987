/*
 * Maps one weighing attachment JSON object, with its DOB-prefixed number, name and size read as a
 * long, to a WeighingAttachmentModel. A missing or mistyped key throws JSONException.
 * JsonWeighingsProtocol creates an instance directly for each element of a weighing's Attachments
 * array.
 */
package ch.dornevik.xmobile.json.protocols;

import ch.dornevik.xmobile.databasehandler.model.WeighingAttachmentModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWeighingAttachmentsProtocol extends JsonProtocol<WeighingAttachmentModel>
{
    //region Methods

    @Override
    public WeighingAttachmentModel parse(JSONObject jsonObject, int mandator) throws JSONException
    {
        WeighingAttachmentModel weighingAttachment = new WeighingAttachmentModel();
        weighingAttachment.setNr(jsonObject.getInt("DOB.Nummer"));
        weighingAttachment.setName(jsonObject.getString("DOB.Name"));
        weighingAttachment.setSize(jsonObject.getLong("DOB.Groesse"));

        return weighingAttachment;
    }

    //endregion
}
