package ch.dornevik.xmobile.activities.general;

import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderVariantsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.OrderVariantTable;
import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonOrderVariants;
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

/**
 * Lists order variants from the local table, filtered by the search field, and returns the tapped
 * variant's id as the "id" extra with RESULT_OK. The table is reloaded from the server when the
 * last update is more than a day old.
 */
public class OrderVariantsActivity extends AppCompatActivity {
    private static final String LOG_TAG = OrderVariantsActivity.class.getName();

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private OrderVariantsArrayAdapter adapter = null;
    private List<OrderVariantModel> orderVariants = null;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    /**
     * Method is called when the Activity is called
     * @param savedInstanceState saved state of instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_variants_list);
        initViews();
        initToolbar();
        // Must run before initAdapter: the adapter is built on this same list instance, and
        // setOrderVariants later refills it in place.
        initOrderVariants();
        initAdapter();
        // On the HTTP path the list stays empty, with the progress layout shown, until the
        // response callback reloads it from the DB.
        if (isUpdateRequired()) {
            sendHttpOrderVariantsRequest();
        } else {
            setOrderVariantsFromDB();
        }
        // Listeners come last, so the setText("") done by a DB load in onCreate does not reach the
        // search watcher.
        setListeners();
    }

    /**
     * Initializes all views
     */
    private void initViews() {
        toolbar = findViewById(R.id.order_variants_list_toolbar);
        list = findViewById(R.id.order_variants_list);
        emptyList = findViewById(R.id.order_variants_list_empty);
        search = findViewById(R.id.order_variants_list_search);
        progressBarLayout = findViewById(R.id.order_variants_list_progress);
    }

    /**
     * Initializes the toolbar
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Initializes the order variants
     */
    private void initOrderVariants() {
        orderVariants = new ArrayList<>();
    }

    /**
     * Initializes the adapter
     */
    private void initAdapter() {
        adapter = new OrderVariantsArrayAdapter(this, orderVariants);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
    }

    /**
     * Sets listeners
     */
    private void setListeners() {
        list.setOnItemClickListener(new OnItemClicked());
        search.addTextChangedListener(new SearchTextChanged());
    }

    /**
     * Checks if an update is required
     * @return true if an update is required
     */
    private boolean isUpdateRequired() {
        // Strict comparison against 86 400 000 ms: a last update exactly 24 h ago does not
        // refresh, one 24 h and 1 ms ago does.
        return Settings.getLastUpdateOrderVariants(this) < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Sets order variants to list
     * @param orderVariants order variants
     */
    private void setOrderVariants(List<OrderVariantModel> orderVariants) {
        // Clear and addAll keep the list object shared with the adapter and the search watcher;
        // assigning a new list would leave both on stale data.
        this.orderVariants.clear();
        this.orderVariants.addAll(orderVariants);
        adapter.notifyDataSetChanged();
        // Clears any previous search so the view shows the whole reloaded list.
        resetFilter();
    }

    /**
     * Resets the adapter filter
     */
    private void resetFilter() {
        search.setText("");
        adapter.getFilter().filter("");
    }

    /**
     * Sets order variants from DB
     */
    private void setOrderVariantsFromDB() {
        OrderVariantTable orderVariantTable = new OrderVariantTable(this);
        setOrderVariants(orderVariantTable.getAll());
    }

    /**
     * Sets the result intent
     * @param orderVariant order variant
     */
    private void setResultIntent(OrderVariantModel orderVariant) {
        Intent intent = new Intent();
        intent.putExtra("id", orderVariant.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Creates the option menu
     * @param menu menu to create
     * @return true if option menu is created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_variants_optionsmenu, menu);
        return true;
    }

    /**
     * Called when option item is selected
     * @param item selected item
     * @return true if processed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.order_variants_optionsmenu_refresh) {
            // A visible progress layout marks a request in flight, so a second refresh is ignored
            // until it ends.
            if (progressBarLayout.getVisibility() != View.VISIBLE) {
                sendHttpOrderVariantsRequest();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends HTTP order variants request
     */
    private void sendHttpOrderVariantsRequest() {
        setProgressBarVisibility(View.VISIBLE);
        JsonOrderVariants orderVariantsRequest = new JsonOrderVariants(this);
        HttpHelper.sendRequest(orderVariantsRequest.getRequestUrl(), new OrderVariantsCallback(), this);
    }

    /**
     * Sets progress bar visibility
     * @param visibility visibility
     */
    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    /**
     * Class for changes in search text view
     */
    private class SearchTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Points the adapter's values back at the full list before each filter pass.
            adapter.values = orderVariants;
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Class for order variant items clicks
     */
    private class OnItemClicked implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position refers to the adapter's current, possibly filtered, items, not to
            // orderVariants.
            OrderVariantModel orderVariant = adapter.getItem(position);
            setResultIntent(orderVariant);
        }
    }

    /**
     * Class for order variants callback when request sent via HTTP
     */
    private class OrderVariantsCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(OrderVariantsActivity.this, LogType.JSON, e);
            // OkHttp calls back on a background thread, so all view changes go through
            // runOnUiThread. On failure the list falls back to what the DB already holds.
            runOnUiThread(() -> {
                Helper.showToast(OrderVariantsActivity.this, R.string.refresh_failed);
                setOrderVariantsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                new JsonOrderVariants(OrderVariantsActivity.this).handleResponseArray(jsonObject, true);
            } catch (JSONException e) {
                XLog.e(OrderVariantsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(OrderVariantsActivity.this, Helper.getExceptionString(e)));
            } catch (IOException e) {
                XLog.e(OrderVariantsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(OrderVariantsActivity.this, R.string.refresh_failed));
            }
            // Runs after a successful parse, a JSONException or a failed body read, so the list is
            // reloaded from the DB and the progress layout hidden in every case.
            runOnUiThread(() -> {
                setOrderVariantsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
