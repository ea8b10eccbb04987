/*
 * Shows the locally stored customers in a searchable list and returns the tapped customer's id to
 * the caller as the activity result. On creation it fetches customers from the server if the
 * stored last-update time is more than a day old, and otherwise loads them straight from
 * CustomerTable. A server reply is handed to JsonCustomers, and the list is then always reloaded
 * from the table, so the table is what the list displays. One list instance, customers, is shared
 * by the adapter, the background loader and the search watcher, and it is refilled in place. The
 * menu can force a refresh or open CustomerAddActivity, and customers added there appear when
 * onRestart reloads.
 */
package ch.dornevik.xmobile.activities.general;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.CustomersArrayAdapter;
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.model.CustomerModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonCustomers;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomersActivity extends AppCompatActivity
{
    private static final String LOG_TAG = "ch.dornevik.xmobile.activities.general.CustomersActivity";
    private Toolbar toolbar;
    private CustomersArrayAdapter adapter = null;
    /**
     * Created once in initCustomers and never replaced. Loads clear and refill it, so the adapter
     * and the search watcher keep pointing at the same list.
     */
    private List<CustomerModel> customers = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customers_list);
        initViews();
        initToolbar();
        initCustomers();
        initAdapter();
        setListeners();

        // Both branches end with the list filled from the table, because the HTTP callback reloads
        // from it after the request.
        if ( isUpdateRequired() )
            sendHttpCustomersRequest();
        else
            setCustomersFromDB();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Reloads when the user returns from another screen, for example after CustomerAddActivity
        // has inserted a new customer into the table.
        setCustomersFromDB();
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.customers_list_toolbar);
        list = findViewById(R.id.customers_list);
        emptyList = findViewById(R.id.customers_list_empty);
        search = findViewById(R.id.customer_list_search);
        progressBarLayout = findViewById(R.id.customers_list_progress);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private void initCustomers()
    {
        customers = new ArrayList<>();
    }

    private void initAdapter()
    {
        adapter = new CustomersArrayAdapter(this, customers);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners()
    {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired()
    {
        // Times are compared in milliseconds. Example: a last update 30 hours ago is below now
        // minus 86,400,000 ms, so this returns true and the server is asked; a last update 10
        // hours ago returns false and the cached rows are used.
        return Settings.getLastUpdateCustomers(this) < ( System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) );
    }

    private void resetFilter()
    {
        // Empties the search box and filters with an empty string, so all loaded customers are
        // listed after a reload.
        search.setText("");
        adapter.getFilter().filter("");
    }

    private void setCustomersFromDB()
    {
        new LoadCustomersFromDBAsync().execute();
    }

    private void setResultIntent(CustomerModel customer)
    {
        Intent result = new Intent();
        // The caller receives only the customer's id, under the key "id".
        result.putExtra("id", customer.getId());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.customers_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() )
        {
            case R.id.customers_optionsmenu_refresh:
                // A visible overlay means a server request or a database load is running, so a
                // second tap is ignored until it finishes.
                if ( progressBarLayout.getVisibility() != View.VISIBLE ) sendHttpCustomersRequest();
                break;
            case R.id.customers_optionsmenu_add:
                launchCustomerAddActivity();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void launchCustomerAddActivity()
    {
        Intent customerAddIntent = new Intent(this, CustomerAddActivity.class);
        startActivity(customerAddIntent);
    }

    private void sendHttpCustomersRequest()
    {
        setProgressBarVisibility(View.VISIBLE);
        // The overlay shown here is hidden by the database reload that follows any reply or
        // failure.
        HttpHelper.sendRequest(new JsonCustomers(this).getRequestUrl(), new CustomersCallback(), 120, this);
    }

    private void setProgressBarVisibility(int state)
    {
        progressBarLayout.setVisibility(state);
    }

    private class OnItemClicked implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            CustomerModel customer = adapter.getItem(position);
            setResultIntent(customer);
        }
    }

    private class SearchTextChanged implements TextWatcher
    {
        public void afterTextChanged(Editable s)
        {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Points the adapter's values field back at the full shared list before each filter
            // run.
            adapter.values = customers;
            adapter.getFilter().filter(s);
        }
    }

    /**
     * Reads all customers from CustomerTable on a worker thread; the shared list and the adapter
     * are only touched in onPostExecute on the main thread.
     */
    private class LoadCustomersFromDBAsync extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Holds the rows read in doInBackground until onPostExecute copies them into the shared
         * list.
         */
        private List<CustomerModel> loaded;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            setProgressBarVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... values)
        {
            loaded = new CustomerTable(CustomersActivity.this).getAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            customers.clear();
            customers.addAll(loaded);
            adapter.notifyDataSetChanged();
            resetFilter();
            // The overlay shown in onPreExecute is hidden here. Because every HTTP path ends with
            // this load, this step also ends the busy state of a refresh.
            setProgressBarVisibility(View.GONE);
        }
    }

    private class CustomersCallback implements Callback
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            XLog.e(CustomersActivity.this, LogType.JSON, e);

            CustomersActivity.this.runOnUiThread(() ->
            {
                // After a failed request the list falls back to the cached table contents; the
                // reload shows the overlay again and then hides it.
                Helper.showToast(CustomersActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
                setCustomersFromDB();
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException
        {
            String body;
            JSONObject json;

            try
            {
                body = response.body().string();
                json = new JSONObject(body);
                // The parsed reply goes to JsonCustomers with the flag true. The list is not
                // filled from the reply directly but from the table reload below.
                new JsonCustomers(CustomersActivity.this).handleResponseArray(json, true);
            }
            catch ( JSONException | IOException e )
            {
                // A read or parse error still leads to the reload below, so the list shows the previously
                // cached customers.
                XLog.e(CustomersActivity.this, LogType.JSON, e);

                CustomersActivity.this.runOnUiThread(() ->
                {
                    Helper.showToast(CustomersActivity.this, Helper.getExceptionString(e));
                });
            }

            // Runs after success and after a caught error, so the list always ends up showing the
            // table's current rows.
            CustomersActivity.this.runOnUiThread(() -> setCustomersFromDB());
        }
    }
}
