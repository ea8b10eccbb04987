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
import ch.dornevik.xmobile.activities.adapters.PackageItemsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.PackageItemTable;
import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPackageItems;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists package items from the local table, filtered by the search field. Returns the tapped
 * item's id as "id" with RESULT_OK, together with the caller's "req" extra.
 */
public class PackageItemsActivity extends AppCompatActivity {
    public static final int INTENT_CHOOSE_PACKAGEITEM = 1;

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private PackageItemsArrayAdapter adapter = null;
    private List<PackageItemModel> packageItems = null;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    /**
     * Method is called when the Activity is called
     * @param savedInstanceState saved state of instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packageitems_list);
        initViews();
        initToolbar();
        initPackageItems();
        initAdapter();
        if (isUpdateRequired()) {
            sendHttpPackageItemsRequest();
        } else {
            setPackageItemsFromDB();
        }
        setListeners();
    }

    /**
     * Method is called when restart of activity
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the DB each time the activity comes back to the front, which also clears
        // the search text.
        setPackageItemsFromDB();
    }

    /**
     * Initializes all views
     */
    private void initViews() {
        toolbar = findViewById(R.id.packageitems_list_toolbar);
        list = findViewById(R.id.packageitems_list);
        emptyList = findViewById(R.id.packageitems_list_empty);
        search = findViewById(R.id.packageitems_list_search);
        progressBarLayout = findViewById(R.id.packageitems_list_progress);
    }

    /**
     * Initializes the toolbar
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Initializes the package items
     */
    private void initPackageItems() {
        packageItems = new ArrayList<>();
    }

    /**
     * Initializes the adapter
     */
    private void initAdapter() {
        adapter = new PackageItemsArrayAdapter(this, packageItems);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new OnItemClicked());
    }

    /**
     * Sets listeners
     */
    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    /**
     * Checks if an update is required
     * @return true if an update is required
     */
    private boolean isUpdateRequired() {
        // Same rule as elsewhere: a refresh is due once the last update is more than 86 400 000 ms
        // old.
        return Settings.getLastUpdatePackageItems(this) < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Sets package items to list
     * @param packageItems package items
     */
    private void setPackageItems(List<PackageItemModel> packageItems) {
        // Refills the list instance the adapter and the search watcher hold, rather than replacing
        // it.
        this.packageItems.clear();
        this.packageItems.addAll(packageItems);
        adapter.notifyDataSetChanged();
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
     * Sets PackageItems from DB
     */
    private void setPackageItemsFromDB() {
        PackageItemTable packageItemTable = new PackageItemTable(this);
        setPackageItems(packageItemTable.getAll());
    }

    /**
     * Sets the result intent
     * @param packageItem package item
     */
    private void setResultIntent(PackageItemModel packageItem) {
        Intent intent = new Intent();
        intent.putExtra("id", packageItem.getId());
        // Echoes the caller's "req" value (0 when absent) so the caller can tell which request
        // this result answers.
        intent.putExtra("req", getIntent().getIntExtra("req", 0));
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
        getMenuInflater().inflate(R.menu.packageitems_optionsmenu, menu);
        return true;
    }

    /**
     * Called when option item is selected
     * @param item selected item
     * @return true if processed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.customers_optionsmenu_refresh) {
            // A visible progress layout means a request is already running; the tap is consumed
            // without starting another.
            if (progressBarLayout.getVisibility() != View.VISIBLE) {
                sendHttpPackageItemsRequest();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends HTTP package items request
     */
    private void sendHttpPackageItemsRequest() {
        setProgressBarVisibility(View.VISIBLE);
        JsonPackageItems packageItemsRequest = new JsonPackageItems(this);
        HttpHelper.sendRequest(packageItemsRequest.getRequestUrl(), new PackageItemsCallback(), 0, this);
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
            adapter.values = packageItems;
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Class for package item clicks
     */
    private class OnItemClicked implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position refers to the adapter's filtered items. A null item throws
            // NullPointerException instead of returning a result.
            PackageItemModel packageItemModel = adapter.getItem(position);
            setResultIntent(Objects.requireNonNull(packageItemModel));
        }
    }

    /**
     * Class for PackageItems callback when request sent via HTTP
     */
    private class PackageItemsCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(PackageItemsActivity.this, LogType.JSON, e);
            // Called on a background thread; on failure the list shows the DB contents as they
            // are.
            runOnUiThread(() -> {
                Helper.showToast(PackageItemsActivity.this, R.string.refresh_failed);
                setPackageItemsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // A null body throws NullPointerException here on the callback thread, and the
                // reload below does not run.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonPackageItems(PackageItemsActivity.this).handleResponseArray(jsonObject, true);
            } catch (JSONException | IOException e) {
                XLog.e(PackageItemsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(PackageItemsActivity.this, Helper.getExceptionString(e)));
            }
            // Runs after a successful parse, a JSONException or a read error, so the progress
            // layout is hidden in every case.
            runOnUiThread(() -> {
                setPackageItemsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
