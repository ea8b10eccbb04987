/*
 * Fetches the order headers for one date and maps each JSON object to an OrderHeaderModel. Number,
 * vehicle, the three timestamps, order type and status are mandatory and throw JSONException when
 * absent or malformed. The person and customer numbers default to 0, and every customer, load and
 * unload text defaults to an empty string. The inherited JsonProtocol methods check the success
 * flag before parse is called per element.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.models.OrderHeaderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonOrderHeadersProtocol extends JsonProtocol<OrderHeaderModel> {

    /**
     * The date string goes into the path verbatim, as in /Auftrag/Kopfdaten/<date>?version=1, so
     * its format is whatever the caller passes.
     */
    protected String getRequestUrl(Context context, String date) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Auftrag/Kopfdaten/")
                .append(date)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected OrderHeaderModel parse(JSONObject jo, int version) throws JSONException {

        final OrderHeaderModel orderHeaderModel = new OrderHeaderModel();
        orderHeaderModel.setNr(jo.getInt("Nummer"));
        orderHeaderModel.setVehicleNr(jo.getInt("Fahrzeug"));
        orderHeaderModel.setPersonNr(getIntSafety(jo, "Person", 0));
        // Each timestamp has its own try block, but every ParseException is rethrown as
        // JSONException, so the first bad value still ends the whole parse. Results are epoch
        // milliseconds.
        try {
            orderHeaderModel.setDate(new SimpleDateFormat(DATEFORMAT_ISO8601).parse(jo.getString("Datum")).getTime());
        } catch (ParseException e) {
            throw new JSONException(Helper.getExceptionString(e));
        }
        try {
            orderHeaderModel.setTimeFrom(new SimpleDateFormat(DATEFORMAT_ISO8601).parse(jo.getString("ZeitVon")).getTime());
        } catch (ParseException e) {
            throw new JSONException(Helper.getExceptionString(e));
        }
        try {
            orderHeaderModel.setTimeTo(new SimpleDateFormat(DATEFORMAT_ISO8601).parse(jo.getString("ZeitBis")).getTime());
        } catch (ParseException e) {
            throw new JSONException(Helper.getExceptionString(e));
        }
        orderHeaderModel.setType(jo.getString("Auftragsart"));
        // Status arrives as an integer code and is mapped through DetailState; a missing or
        // non-integer Status throws.
        orderHeaderModel.setState(DetailState.getOrderDetailState(jo.getInt("Status")));
        orderHeaderModel.setCustomerNr(getIntSafety(jo, "KundenNr", 0));
        // Address texts are optional: a missing key gives an empty string instead of an exception,
        // so a header without customer or address data still parses.
        orderHeaderModel.setCustomerNameForename(getStringSafety(jo, "KundenNameVorname", ""));
        orderHeaderModel.setCustomerStreet(getStringSafety(jo, "KundenStrasse", ""));
        orderHeaderModel.setCustomerZip(getStringSafety(jo, "KundenPlz", ""));
        orderHeaderModel.setCustomerCity(getStringSafety(jo, "KundenOrt", ""));
        orderHeaderModel.setLoadName1(getStringSafety(jo, "LadenName1", ""));
        orderHeaderModel.setLoadName2(getStringSafety(jo, "LadenName2", ""));
        orderHeaderModel.setLoadStreet(getStringSafety(jo, "LadenStrasse", ""));
        orderHeaderModel.setLoadZip(getStringSafety(jo, "LadenPlz", ""));
        orderHeaderModel.setLoadCity(getStringSafety(jo, "LadenOrt", ""));
        orderHeaderModel.setUnloadName1(getStringSafety(jo, "AbladenName1", ""));
        orderHeaderModel.setUnloadName2(getStringSafety(jo, "AbladenName2", ""));
        orderHeaderModel.setUnloadStreet(getStringSafety(jo, "AbladenStrasse", ""));
        orderHeaderModel.setUnloadZip(getStringSafety(jo, "AbladenPlz", ""));
        orderHeaderModel.setUnloadCity(getStringSafety(jo, "AbladenOrt", ""));

        return orderHeaderModel;
    }
}
