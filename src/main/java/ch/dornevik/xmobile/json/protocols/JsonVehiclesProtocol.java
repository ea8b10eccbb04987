/*
 * Builds the vehicle list URL, optionally filtered by mandator, and maps one vehicle JSON object
 * to a VehicleModel.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.VehicleModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonVehiclesProtocol extends JsonProtocol<VehicleModel>
{
    //region Methods

    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Fahrzeuge?version=1";
    }

    /**
     * Appends the mandator with & because the base URL already ends in ?version=1. For example,
     * mandator 3 gives .../Fahrzeuge?version=1&mandant=3.
     */
    protected String getRequestUrl(Context context, int mandator)
    {
        return getRequestUrl(context) + "&mandant=" + mandator;
    }


    @Override
    protected VehicleModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        VehicleModel vehicle = new VehicleModel();
        vehicle.setNr(jsonObject.getInt("Nummer"));
        vehicle.setTitle(jsonObject.getString("Bezeichnung"));
        vehicle.setLicensePlate(jsonObject.getString("Kennzeichen"));
        // Number, title and plate are required, while the trailer flag and the order variant
        // default to false and 0.
        vehicle.setTrailer(getBooleanSafety(jsonObject, "Anhaenger", false));
        vehicle.setOrderVariantNumber(getIntSafety(jsonObject, "AuftragsartNummer", 0));

        return vehicle;
    }

    //endregion
}
