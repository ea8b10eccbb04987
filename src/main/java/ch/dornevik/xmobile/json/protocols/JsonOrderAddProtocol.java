/*
 * Fetches one order by number and rebuilds it as an OrderAddModel together with its effort and
 * skip lists. parse reads header fields, three timestamps, the load and unload addresses, then the
 * Leistungen and Mulden arrays. Nearly every key is mandatory, so a missing or mistyped one throws
 * JSONException and no partial model is returned. Only the trailer number has a default.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderAddModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.AddressOrigin;
import ch.dornevik.xmobile.module.order.enums.MovementType;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonOrderAddProtocol extends JsonProtocol<OrderAddModel> {

    /**
     * For order 42 the tail becomes /Auftrag/42?version=1 after scheme, host and port.
     */
    protected String getRequestUrl(Context context, int orderNr) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Auftrag/")
                .append(orderNr)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected OrderAddModel parse(final JSONObject jo, final int version) throws JSONException {
        final OrderAddModel orderAddModel = new OrderAddModel();
        orderAddModel.setMandatorNr(jo.getInt("Mandant"));
        orderAddModel.setOrderVariantNr(jo.getInt("Auftragsvariante"));
        orderAddModel.setVehicleNr(jo.getInt("Fahrzeug"));
        // The trailer is optional: a missing or non-integer value becomes 0, while the vehicle
        // number just above must be present.
        orderAddModel.setTrailerNr(getIntSafety(jo, "Anhaenger", 0));
        // All three timestamps share one try block, so the first unparsable one skips the rest.
        // ParseException is rethrown as JSONException so callers handle a single exception type.
        // Each value becomes epoch milliseconds via getTime, and each parse builds a new
        // SimpleDateFormat, so no formatter instance is shared.
        try{
            orderAddModel.setDate(new SimpleDateFormat(DATEFORMAT_ISO8601).parse(jo.getString("Datum")).getTime());
            orderAddModel.setTimeFrom(new SimpleDateFormat(DATEFORMAT_ISO8601).parse(jo.getString("ZeitVon")).getTime());
            orderAddModel.setTimeTo(new SimpleDateFormat(DATEFORMAT_ISO8601).parse(jo.getString("ZeitBis")).getTime());
        } catch (ParseException e) {
            throw new JSONException(Helper.getExceptionString(e));
        }
        orderAddModel.setContactName(jo.getString("Kontaktname"));
        orderAddModel.setContactPhone(jo.getString("Kontaktnummer"));
        orderAddModel.setNote(jo.getString("Text"));
        orderAddModel.setProMobileCard(jo.getBoolean("ProMobilKarte"));
        orderAddModel.setCustomerNr(jo.getInt("KundenNr"));
        orderAddModel.setConstructionAreaId(jo.getInt("BaustellenId"));
        // The address origin text is mapped through AddressOrigin; the unload side below uses its
        // own keys but the same mapping.
        orderAddModel.setLoadAddressOrigin(AddressOrigin.getAddressOrigin(jo.getString("LadeHerkunft")));
        orderAddModel.setLoadAddressNrOriginCode(jo.getString("LadeNrHerkunftscode"));
        orderAddModel.setLoadNr(jo.getInt("LadeNr"));
        orderAddModel.setLoadName(jo.getString("LadeName"));
        orderAddModel.setLoadName2(jo.getString("LadeName2"));
        orderAddModel.setLoadStreet(jo.getString("LadeStrasse"));
        orderAddModel.setLoadZip(jo.getString("LadePlz"));
        orderAddModel.setLoadCity(jo.getString("LadeOrt"));
        orderAddModel.setLoadCountry(jo.getString("LadeLand"));
        orderAddModel.setUnloadAddressOrigin(AddressOrigin.getAddressOrigin(jo.getString("AbladeHerkunft")));
        orderAddModel.setUnloadAddressNrOriginCode(jo.getString("AbladeNrHerkunftscode"));
        orderAddModel.setUnloadNr(jo.getInt("AbladeNr"));
        orderAddModel.setUnloadName(jo.getString("AbladeName"));
        orderAddModel.setUnloadName2(jo.getString("AbladeName2"));
        orderAddModel.setUnloadStreet(jo.getString("AbladeStrasse"));
        orderAddModel.setUnloadZip(jo.getString("AbladePlz"));
        orderAddModel.setUnloadCity(jo.getString("AbladeOrt"));
        orderAddModel.setUnloadCountry(jo.getString("AbladeLand"));
        orderAddModel.setDumpNr(jo.getInt("DeponieNr"));
        orderAddModel.setMaterialTypeNr(jo.getInt("MaterialNr"));
        // Efforts are added to whatever list getOrderEfforts returns, so that list must already
        // exist. An empty Leistungen array leaves it untouched, while a missing key throws.
        final JSONArray jaEfforts = jo.getJSONArray("Leistungen");
        for(int i = 0; i < jaEfforts.length(); i++){
            final JSONObject joEffort = jaEfforts.getJSONObject(i);
            final OrderEffortModel effort = new OrderEffortModel();
            effort.setNr(joEffort.getInt("Nummer"));
            // Quantity is read as double and narrowed to float.
            effort.setQuantity((float)joEffort.getDouble("Menge"));
            effort.setNote(joEffort.getString("Bemerkung"));
            orderAddModel.getOrderEfforts().add(effort);
        }
        // Skips follow the same pattern: each element maps its Bewegungsart text through
        // MovementType, keeps Id and Bemerkung, and is added in array order.
        final JSONArray jaSkips = jo.getJSONArray("Mulden");
        for(int i = 0; i < jaSkips.length(); i++){
            final JSONObject joSkip = jaSkips.getJSONObject(i);
            final OrderSkipModel skip = new OrderSkipModel();
            skip.setMovementType(MovementType.getMovementType(joSkip.getString("Bewegungsart")));
            skip.setSkipId(joSkip.getInt("Id"));
            skip.setNote(joSkip.getString("Bemerkung"));
            orderAddModel.getOrderSkips().add(skip);
        }
        return orderAddModel;
    }
}
