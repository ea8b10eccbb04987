/*
 * Collects a new customer's name, street, zip, city and country from a form and, when the
 * toolbar's save item is tapped, posts them as a JSON object to the add-customer URL from
 * JsonCustomers. A progress overlay is shown before the request and hidden again from the response
 * or failure callback. When the server reply parses into a customer model, that customer is
 * inserted into the local CustomerTable and the activity closes, so a screen that reloads from
 * that table on return will show it. The network callbacks post all view work back to the main
 * thread with runOnUiThread.
 */
package ch.dornevik.xmobile.activities.general;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.model.CustomerModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonCustomers;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddActivity extends AppCompatActivity
{
    private static final String LOG_TAG = "ch.dornevik.xmobile.activities.general.CustomerAddActivity";
    private Toolbar toolbar;
    private EditText name;
    private EditText street;
    private EditText zip;
    private EditText city;
    private EditText country;
    /**
     * Overlay that is visible while the POST is in flight; only CustomerAddCallback hides it
     * again.
     */
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add);
        // Views must be looked up before initToolbar, which hands the toolbar it finds to
        // setSupportActionBar.
        refViews();
        initToolbar();
    }

    private void refViews()
    {
        toolbar = findViewById(R.id.customer_add_toolbar);
        name = findViewById(R.id.customer_add_name);
        street = findViewById(R.id.customer_add_street);
        zip = findViewById(R.id.customer_add_zip);
        city = findViewById(R.id.customer_add_city);
        country = findViewById(R.id.customer_add_country);
        progressBarLayout = findViewById(R.id.customer_add_progress);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private boolean validateFields()
    {
        String error = null;

        // Only the name is required, and the other fields may be empty. The text is not trimmed,
        // so a name made of a single space passes.
        if ( getName().isEmpty() ) error = getString(R.string.invalid_name);

        if ( error != null )
        {
            showErrorDialog(error);
            return false;
        }

        return true;
    }

    private void showErrorDialog(String message)
    {
        new AlertDialog.Builder(this)
        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null))
        .setTitle(R.string.error)
        .setMessage(message)
        .setPositiveButton(getString(R.string.ok), null)
        .show();
    }

    private void save()
    {
        // If validation fails, the error dialog is shown and the method stops here, so no request
        // is sent and the overlay stays hidden.
        if ( !validateFields() ) return;
        saveCustomer();
    }

    private void saveCustomer()
    {
        JSONObject json = new JSONObject();

        try
        {
            // Keys are the field names sent in the request body. Each value is the raw field text,
            // including an empty string.
            json.put("Name", getName());
            json.put("Strasse", getStreet());
            json.put("Plz", getZip());
            json.put("Ort", getCity());
            json.put("Land", getCountry());
        }
        catch (JSONException e)
        {
            XLog.e(this, LogType.JSON, e);
        }

        // The overlay is shown before sending so it covers the wait; both callback methods post a
        // hide.
        setProgressBarVisibility(View.VISIBLE);

        HttpHelper.sendPostRequest(new JsonCustomers(this).getRequestUrlAdd(), new CustomerAddCallback(), json, this);
    }

    private void clearViews()
    {
        name.setText("");
        street.setText("");
        zip.setText("");
        city.setText("");
        country.setText("");
    }

    private void setProgressBarVisibility(int state)
    {
        progressBarLayout.setVisibility(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.customer_add_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is reported as handled, including any other menu entry, so none falls through
        // to the superclass.
        if ( item.getItemId() == R.id.customer_add_optionsmenu_save ) save();
        return true;
    }

    private String getName()
    {
        return name.getText().toString();
    }

    private String getStreet()
    {
        return street.getText().toString();
    }

    private String getZip()
    {
        return zip.getText().toString();
    }

    private String getCity()
    {
        return city.getText().toString();
    }

    private String getCountry()
    {
        return country.getText().toString();
    }

    /**
     * Receives the POST result on a thread other than the main one, so every view change here is
     * posted with runOnUiThread.
     */
    private class CustomerAddCallback implements Callback
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            XLog.e(CustomerAddActivity.this, LogType.JSON, e);

            CustomerAddActivity.this.runOnUiThread(() ->
            {
                Helper.showToast(CustomerAddActivity.this, R.string.send_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException
        {
            try
            {
                JSONObject json = new JSONObject(response.body().string());
                // handleResponseObject turns the reply into a CustomerModel; a null result skips
                // the insert and leaves the form open.
                CustomerModel customer = new JsonCustomers(CustomerAddActivity.this).handleResponseObject(json);

                if ( customer != null )
                {
                    // The row is inserted on the callback's thread before any UI step is posted,
                    // so it already exists in the table when the activity finishes.
                    new CustomerTable(CustomerAddActivity.this).insert(customer);

                    CustomerAddActivity.this.runOnUiThread(() ->
                    {
                        Helper.showToast(CustomerAddActivity.this, R.string.stored);
                        CustomerAddActivity.this.clearViews();
                        CustomerAddActivity.this.finish();
                    });
                }
            }
            catch ( JSONException e )
            {
                XLog.e(CustomerAddActivity.this, LogType.JSON, e);

                CustomerAddActivity.this.runOnUiThread(() ->
                {
                    // A reply that is not valid JSON is shown to the user as the exception text,
                    // and the form keeps its input for another try.
                    Helper.showToast(CustomerAddActivity.this, Helper.getExceptionString(e));
                });
            }

            // Runs after both the success path and the JSON-error path, so the overlay is hidden
            // either way.
            CustomerAddActivity.this.runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }
}
