/*
 * Shows the stock of package items for one customer in a filterable list, loaded from a server
 * request built from the intent's customer number and reference. onCreate sets up the views, an
 * empty backing list and its adapter, then refuses to run without a positive customer number
 * before it sends the first request. The progress layout also marks a request in flight: it is
 * shown when a request starts, each callback path hides it again, and the refresh menu item does
 * nothing while it is visible. A parsed response replaces the contents of the shared list, and the
 * search field filters the adapter by the typed text.
 */
package ch.dornevik.xmobile.activities.general;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.PackageItemsStockArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPackageItemsStock;
import ch.dornevik.xmobile.module.general.models.PackageItemStockModel;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageItemsStockActivity extends AppCompatActivity
{
    private static final String LOG_TAG = "ch.dornevik.xmobile.activities.general.PackageItemsStockActivity";

    // ---------------------------------------------------------------------------------------------
    // Privates
    // ---------------------------------------------------------------------------------------------

    private Toolbar                     toolbar                           = null;
    private ListView                    list                              = null;
    private PackageItemsStockArrayAdapter adapter                         = null;
    private TextView                    emptyList                         = null;
    /**
     * Backing list shared by reference with the adapter and the search watcher; it is created once
     * in onCreate, and afterwards only its contents are replaced, never the field itself.
     */
    private List<PackageItemStockModel> packageItemsStock    = null;
    private EditText                    search                            = null;
    /**
     * Its visibility is read as the request-in-progress flag by onOptionsItemSelected.
     */
    private RelativeLayout              progressBarLayout                 = null;

    // ---------------------------------------------------------------------------------------------
    // Overrided methods
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packageitemsstock_list);

        // Views must be found before the toolbar, adapter and listeners use them, and the backing
        // list must exist before the adapter is built around it.
        initViews();
        initToolbar();
        initPackageItemsStock();
        initAdapter();
        setListeners();

        // A missing extra yields 0, so both an absent and a non-positive customer number close the
        // screen with a toast; the return keeps the request from being sent after finish.
        if(getCustomerNrFromIntent() <= 0)
        {
            Helper.showToast(this, R.string.customer_not_found);
            finish();
            return;
        }

        sendHttpPackageItemsStockRequest();
    }

    // ---------------------------------------------------------------------------------------------
    // Inits
    // ---------------------------------------------------------------------------------------------

    private int getCustomerNrFromIntent()
    {
        return getIntent().getIntExtra("customerNr", 0);
    }

    private String getReferenceFromIntent()
    {
        // Returns null when the extra is absent, and that value is passed to getRequestUrl as it
        // is.
        return getIntent().getStringExtra("reference");
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.packageitemsstock_list_toolbar);
        list = findViewById(R.id.packageitemsstock_list);
        emptyList = findViewById(R.id.packageitemsstock_list_empty);
        search = findViewById(R.id.packageitemsstock_list_search);
        progressBarLayout = findViewById(R.id.packageitemsstock_list_progress);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private void initPackageItemsStock()
    {
        packageItemsStock = new ArrayList<>();
    }

    private void initAdapter()
    {
        // The adapter receives the same list instance that setPackageItemsStock later refills, and
        // the empty view is shown in place of the list when the adapter has no rows.
        adapter = new PackageItemsStockArrayAdapter(this, packageItemsStock);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setTextFilterEnabled(true);
    }

    private void setListeners()
    {
        search.addTextChangedListener(new SearchTextChanged());
    }

    // ---------------------------------------------------------------------------------------------
    // General
    // ---------------------------------------------------------------------------------------------

    private void resetFilter()
    {
        // Clears the search field and reapplies an empty query, so newly loaded data is filtered
        // with no text instead of the previous search.
        search.setText("");
        adapter.getFilter().filter("");
    }

    // ---------------------------------------------------------------------------------------------
    // Setters
    // ---------------------------------------------------------------------------------------------

    private void setPackageItemsStock(List<PackageItemStockModel> packageItemsStock)
    {
        // Refills the existing list instead of assigning a new one, because the adapter was built
        // around this instance; the notify comes before the filter reset so the adapter sees the
        // new items first.
        this.packageItemsStock.clear();
        this.packageItemsStock.addAll(packageItemsStock);
        adapter.notifyDataSetChanged();
        resetFilter();
    }

    // ---------------------------------------------------------------------------------------------
    // Options menu handling
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.packageitemsstock_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.packageitemsstock_optionsmenu_refresh)
        {
            // A visible progress layout means a request is still outstanding, so further refresh
            // taps are ignored until a callback hides it.
            if(progressBarLayout.getVisibility() != View.VISIBLE)
            {
                sendHttpPackageItemsStockRequest();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    // Http handling
    // ---------------------------------------------------------------------------------------------

    private void sendHttpPackageItemsStockRequest()
    {
        // Shown before sending, so the refresh guard blocks a second request from the moment this
        // one starts.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(
              new JsonPackageItemsStock(this).getRequestUrl(
                     getCustomerNrFromIntent(),
                     getReferenceFromIntent()
              ),
              new PackageItemsStockCallback(),
              this
        );
    }

    private void setProgressBarVisibility(int visibility)
    {
        progressBarLayout.setVisibility(visibility);
    }

    // ---------------------------------------------------------------------------------------------
    // Callbacks handling
    // ---------------------------------------------------------------------------------------------

    private class PackageItemsStockCallback implements Callback
    {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e)
        {
            XLog.e(PackageItemsStockActivity.this, LogType.JSON, e);

            // Callbacks can arrive off the main thread, so the toast and the view change are
            // posted with runOnUiThread.
            runOnUiThread(() -> {
                Helper.showToast(PackageItemsStockActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
              throws IOException
        {
            JSONObject json;

            try
            {
                // The list is parsed on the callback's thread, and only the hand-over to
                // setPackageItemsStock is posted to the UI thread.
                json = new JSONObject(response.body().string());
                List<PackageItemStockModel> packageItemsStock =
                        new JsonPackageItemsStock(PackageItemsStockActivity.this).handleResponseArray(json);

                runOnUiThread(() -> setPackageItemsStock(packageItemsStock));
            }
            catch (JSONException je)
            {
                // On malformed JSON the current list is left as it was, and the exception text is
                // shown as a toast.
                XLog.e(PackageItemsStockActivity.this, LogType.JSON, je);
                runOnUiThread(() -> Helper.showToast(PackageItemsStockActivity.this,
                        Helper.getExceptionString(je)));
            }
            finally
            {
                // This hides the progress layout after a parsed response, a JSON error or a read
                // error, which makes refresh available again.
                runOnUiThread(() -> setProgressBarVisibility(View.GONE));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Inner classes
    // ---------------------------------------------------------------------------------------------

    private class SearchTextChanged implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // No implementation
        }

        @SuppressWarnings("all")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Reassigns the adapter's values to the full backing list on every change, then
            // filters by the whole current text s, not only the changed characters.
            adapter.values = packageItemsStock;
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // No implementation
        }
    }
}
