/*
 * Builds the tank URL for a given number and converts one tank JSON object, including its nested
 * attachments, into a TankModel. Required keys are read with org.json getters and throw
 * JSONException when absent. A date parse failure is also turned into a JSONException, so callers
 * handle one exception type.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.TankAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTanksProtocol extends JsonProtocol<TankModel>
{
    //region Methods

    protected String getRequestUrl(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Unterhalt/Tankungen/" + nr + "?version=1";
    }

    @Override
    protected TankModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        TankModel tank = new TankModel();
        tank.setNr(jsonObject.getInt("Nr"));
        tank.setVehicleNr(jsonObject.getInt("FahrzeugNr"));

        try {
            // The pattern expects a timestamp whose zone is written as an RFC 822 offset such as
            // +0100. The parsed date is stored as epoch milliseconds, and requireNonNull guards
            // the getTime call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMAN);
            tank.setDate(Objects.requireNonNull(simpleDateFormat.parse(jsonObject.getString("Datum"))).getTime());
        }
        catch (ParseException parseException)
        {
            throw new JSONException(Helper.getExceptionString(parseException));
        }

        tank.setKm(jsonObject.getInt("Kilometerstand"));
        tank.setRapportNr(jsonObject.getString("RapportNr"));
        tank.setBookingText(jsonObject.getString("Buchungstext"));
        tank.setCostTypeNr(jsonObject.getInt("KostenartNr"));
        tank.setTankstationNr(jsonObject.getInt("TankstellenNr"));
        // Quantity and amount arrive as doubles and are narrowed to float, so digits beyond float
        // precision are lost.
        tank.setQuantity((float) jsonObject.getDouble("Menge"));
        tank.setAmount((float) jsonObject.getDouble("Betrag"));

        // When the helper yields null for Attachments, nothing is added. Otherwise each element is
        // parsed by a fresh JsonTankAttachmentsProtocol and appended in array order, and one
        // malformed element throws and aborts the whole tank.
        JSONArray jsonAttachments = getJSONArraySafety(jsonObject, "Attachments");
        if (jsonAttachments != null)
        {
            for (int cnt = 0; cnt < jsonAttachments.length(); cnt++)
            {
                TankAttachmentModel tankAttachment = new JsonTankAttachmentsProtocol().parse(jsonAttachments.getJSONObject(cnt), nr);
                tank.getAttachments().add(tankAttachment);
            }
        }

        return tank;
    }

    //endregion
}
