/*
 * Builds the URLs for open weighings and for weighings of a given number, and maps one weighing
 * JSON object to a WeighingModel. The model carries customer, construction area, material, vehicle
 * and attachment data. Required keys use org.json getters and throw JSONException when absent,
 * while optional ones go through the helper with a default. Attachments are parsed last, after
 * every scalar field.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.WeighingAttachmentModel;
import ch.dornevik.xmobile.module.weighing.enums.State;
import ch.dornevik.xmobile.module.weighing.models.WeighingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonWeighingsProtocol extends JsonProtocol<WeighingModel>
{
    //region Methods

    protected String getRequestUrl(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Waage/OffeneWaegungen/" + nr + "?version=1";
    }

    protected String getRequestUrlWeighing(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Waage/Waegungen/" + nr + "?version=1";
    }


    @Override
    protected WeighingModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        WeighingModel weighing = new WeighingModel();
        weighing.setNr(jsonObject.getInt("WGP.Nummer"));
        weighing.setDeviceNr(jsonObject.getInt("WGP.GeraeteNr"));
        weighing.setOpen(getBooleanSafety(jsonObject, "WGP.Offen", false));
        // An absent device status falls back on the integer value of State.OPEN, which
        // State.getState turns back into the enum.
        weighing.setState(State.getState(getIntSafety(jsonObject, "WGP.GeraeteStatus", State.OPEN.getValue())));
        weighing.setQuantityTo((float)getDoubleSafety(jsonObject, "WGP.AbholmengeTo", 0.0));
        weighing.setQuantityM3((float)getDoubleSafety(jsonObject, "WGP.AbholmengeM3", 0.0));
        weighing.setRapportNr(getStringSafety(jsonObject, "WGP.RapportNr", ""));
        // A missing weighing type yields the visible marker !! UNDEFINED !! rather than an empty
        // string.
        weighing.setWeighingType(getStringSafety(jsonObject, "WGA.Bezeichnung", "!! UNDEFINED !!"));
        weighing.setMaterialNr(jsonObject.getInt("AF0.Nummer"));
        weighing.setMaterialDescription(jsonObject.getString("AF0.Bezeichnung"));
        weighing.setMaterialUnitShort(jsonObject.getString("LE0.Kurzbezeichnung"));
        // The tara weight and the AbholmengeTo and AbholmengeM3 quantities above are read as
        // doubles with default 0.0 and narrowed to float.
        weighing.setTaraWeight((float)getDoubleSafety(jsonObject, "WGF.Gewicht", 0.0));
        weighing.setVehicleNr(jsonObject.getInt("WGP.FahrzeugNr"));
        weighing.setLicensePlate(jsonObject.getString("WGP.PolizeiNr"));
        weighing.setVehicleDescription(getStringSafety(jsonObject, "FZ0.Bezeichnung", ""));
        weighing.setCustomerNr(jsonObject.getInt("WGP.KundenNr"));
        weighing.setCustomerName(jsonObject.getString("KD0.NameVorname"));
        weighing.setCustomerStreet(jsonObject.getString("KD0.Strasse"));
        weighing.setCustomerZip(jsonObject.getString("KD0.Plz"));
        weighing.setCustomerPlace(jsonObject.getString("KD0.Ort"));
        weighing.setCustomerCountry(jsonObject.getString("KD0.Land"));
        weighing.setConstructionAreaId(jsonObject.getInt("WGP.BaustellenId"));
        weighing.setConstructionAreaNr(jsonObject.getString("WGP.BaustellenNr"));
        weighing.setConstructionAreaDescription(jsonObject.getString("WGP.BaustellenBez"));
        weighing.setConstructionAreaStreet(jsonObject.getString("WGP.BaustellenStr"));
        weighing.setConstructionAreaZip(jsonObject.getString("WGP.BaustellenPlz"));
        weighing.setConstructionAreaPlace(jsonObject.getString("WGP.BaustellenOrt"));
        // Both excavation states are kept as strings and default to "0" when the helper supplies
        // the default.
        weighing.setExcavation(getStringSafety(jsonObject, "WGP.AushubStatus", "0"));
        weighing.setConstructionAreaExcavation(getStringSafety(jsonObject, "BS0.AushubStatus", "0"));

        // When the helper yields null, the attachment list stays untouched. Otherwise every
        // element is parsed by a new JsonWeighingAttachmentsProtocol, which receives the same nr,
        // and appended in order. One bad element throws and aborts the whole weighing.
        JSONArray jsonAttachments = getJSONArraySafety(jsonObject, "Attachments");
        if (jsonAttachments != null)
        {
            for (int cnt = 0; cnt < jsonAttachments.length(); cnt++)
            {
                WeighingAttachmentModel weighingAttachment = new JsonWeighingAttachmentsProtocol().parse(jsonAttachments.getJSONObject(cnt), nr);
                weighing.getAttachments().add(weighingAttachment);
            }
        }

        return weighing;
    }

    //endregion
}
