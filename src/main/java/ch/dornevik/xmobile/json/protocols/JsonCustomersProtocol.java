/*
 * Builds the customer list and add URLs and maps one customer JSON object into a CustomerModel.
 * Nummer, Name and the address keys are required. Suchname and Name2 fall back to an empty string
 * when they are absent.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.CustomerModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCustomersProtocol extends JsonProtocol<CustomerModel>
{
    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Kunden?version=1";
    }

    protected String getRequestUrlAdd(Context context)
    {
        // The add endpoint uses the same /Kunden path as the list, followed by /Add.
        return getRequestProtocolAndPort(context) + "/Kunden/Add?version=1";
    }

    @Override
    protected CustomerModel parse(JSONObject item, int version) throws JSONException
    {
        CustomerModel customerModel = new CustomerModel();

        customerModel.setNr(item.getInt("Nummer"));
        // Optional fields use the safety getter with an empty default, so a missing key does not
        // stop parsing of the customer.
        customerModel.setSearchname(getStringSafety(item, "Suchname", ""));
        customerModel.setName(item.getString("Name"));
        customerModel.setName2(getStringSafety(item, "Name2", ""));
        customerModel.setStreet(item.getString("Strasse"));
        customerModel.setZip(item.getString("Plz"));
        customerModel.setCity(item.getString("Ort"));
        customerModel.setCountry(item.getString("Land"));

        return customerModel;
    }
}
