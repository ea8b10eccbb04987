/*
 * Builds the customer list and add URLs and parses responses into CustomerModel objects through
 * the inherited protocol. With updateDb set, handleResponseArray deletes every stored customer,
 * inserts the parsed list in one call and then saves the current time in Settings as the last
 * customer update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.model.CustomerModel;
import ch.dornevik.xmobile.json.protocols.JsonCustomersProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCustomers extends JsonCustomersProtocol
{
    private Context context;

    public JsonCustomers(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public String getRequestUrlAdd()
    {
        // Returns the protocol's add URL for the stored context; the response to it can be read
        // with handleResponseObject.
        return this.getRequestUrlAdd(this.context);
    }

    public List<CustomerModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // The response is parsed before any database call, so a JSONException leaves the customer
        // table and timestamp untouched.
        List<CustomerModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearCustomersFromDB();
            this.insertCustomersToDB(list);
            // This runs after the insert, so the last-update time is only written once the new
            // customer rows are in.
            this.setLastUpdated();
        }
        return list;
    }

    public CustomerModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearCustomersFromDB()
    {
        CustomerTable t = new CustomerTable(this.context);
        t.deleteAll();
    }

    private void insertCustomersToDB(List<CustomerModel> customers)
    {
        CustomerTable t = new CustomerTable(this.context);
        t.insert(customers);
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateCustomers(this.context,System.currentTimeMillis());
    }
}
