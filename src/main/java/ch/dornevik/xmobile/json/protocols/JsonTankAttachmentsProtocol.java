/*
 * Maps one attachment JSON object to a TankAttachmentModel with its number, name and size, the
 * size read as a long. A missing or mistyped key throws JSONException. JsonTanksProtocol creates
 * an instance directly for each element of a tank's Attachments array.
 */
package ch.dornevik.xmobile.json.protocols;

import ch.dornevik.xmobile.databasehandler.model.TankAttachmentModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTankAttachmentsProtocol extends JsonProtocol<TankAttachmentModel>
{
    //region Methods

    @Override
    public TankAttachmentModel parse(JSONObject jsonObject, int mandator) throws JSONException
    {
        TankAttachmentModel tankAttachment = new TankAttachmentModel();
        tankAttachment.setNr(jsonObject.getInt("Nummer"));
        tankAttachment.setName(jsonObject.getString("Name"));
        tankAttachment.setSize(jsonObject.getLong("Groesse"));

        return tankAttachment;
    }

    //endregion
}
