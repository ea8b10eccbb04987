/*
 * Shows all cost types from the local database in a searchable list and returns the tapped one's
 * id to the caller as the activity result. On create it asks the server for fresh data when the
 * stored last-update time is more than one day old; otherwise it loads directly from the database.
 * The request callback and its failure path both end by reloading from the database, which is the
 * only source of the adapter's rows. LoadCostTypesFromDBAsync reads on a background thread and
 * swaps the rows into the shared list on the UI thread, then clears the search. The only menu
 * action is a refresh, and returning to the screen reloads through onRestart.
 */
package ch.dornevik.xmobile.activities.general;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.CostTypesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.CostTypeTable;
import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonCostTypes;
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

public class CostTypesActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private CostTypesArrayAdapter adapter = null;
    /**
     * Handed to the adapter in initAdapter and assigned to adapter.values by the search watcher,
     * so loads refill this instance rather than replace it.
     */
    private List<CostTypeModel> costTypes = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;

    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.costtypes_list);

        // The views and the list must exist before initAdapter uses them. The watcher is attached
        // before the first load or request starts.
        initViews();
        initToolbar();
        initCostTypes();
        initAdapter();
        setListeners();

        if (isUpdateRequired()) {
            sendHttpCostTypesRequest();
        } else {
            setCostTypesFromDB();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads each time the activity returns from being stopped, so the list matches the table
        // again.
        setCostTypesFromDB();
    }

    /* ListView, adapter, costTypes --------------------------------------------------------------*/

    private void initViews() {
        toolbar = findViewById(R.id.costtypes_list_toolbar);
        list = findViewById(R.id.costtypes_list);
        emptyList = findViewById(R.id.costtypes_list_empty);
        search = findViewById(R.id.costtypes_list_search);
        progressBarLayout = findViewById(R.id.costtypes_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initCostTypes() {
        costTypes = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new CostTypesArrayAdapter(this, costTypes);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        // Enables the ListView's own text filtering; the search box beside it calls the adapter's
        // filter directly through SearchTextChanged.
        list.setTextFilterEnabled(true);

        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired() {
        // TimeUnit.DAYS.toMillis(1) is 86,400,000 ms. Example: a last update 10 hours ago is not
        // below now minus one day, so the list loads from the database with no request.
        return Settings.getLastUpdateCostTypes(this)
                < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
    }

    private void resetFilter() {
        search.setText("");
        // Filtering with an empty string makes the adapter show the whole refilled list, not the
        // result of an earlier search.
        adapter.getFilter().filter("");
    }

    /* LOAD DATA ---------------------------------------------------------------------------------*/

    private void setCostTypesFromDB() {
        new LoadCostTypesFromDBAsync().execute();
    }

    private class LoadCostTypesFromDBAsync extends AsyncTask<Void, Integer, Void> {

        /**
         * Per-run buffer written only on the background thread; the shared list is changed only in
         * onPostExecute.
         */
        private final List<CostTypeModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressBarVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Read here; the shared list is only refilled and the view notified in onPostExecute.
            loaded.addAll(new CostTypeTable(CostTypesActivity.this).getAll());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cleared and refilled in place because the adapter holds this same list instance.
            costTypes.clear();
            costTypes.addAll(loaded);
            adapter.notifyDataSetChanged();
            resetFilter();
            setProgressBarVisibility(View.GONE);
        }
    }

    /* OnItemClickListener -----------------------------------------------------------------------*/

    private void setResultIntent(CostTypeModel costType) {
        Intent intent = new Intent();
        // The caller's "req" value is echoed back, with 1 when the extra is missing, together with
        // the cost type id.
        intent.putExtra("req", getIntent().getIntExtra("req", 1));
        intent.putExtra("id", costType.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position is resolved through the adapter, so it refers to the rows the adapter
            // currently shows.
            CostTypeModel costType = adapter.getItem(i);
            setResultIntent(costType);
        }
    }

    /* SearchTextWatcher -------------------------------------------------------------------------*/

    private class SearchTextChanged implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // unused
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Resets the adapter's values to the full loaded list before each pass, so every
            // search runs over all loaded cost types.
            adapter.values = costTypes;
            adapter.getFilter().filter(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // unused
        }
    }

    /* MENU BUTTONS ------------------------------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.costtypes_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only refresh is handled here; any other item, such as the up button, goes to super.
        if (item.getItemId() == R.id.costtypes_optionsmenu_refresh) {
            // A visible overlay means a load or request is running, so a second refresh is skipped
            // until it is hidden.
            if (progressBarLayout.getVisibility() != View.VISIBLE) {
                sendHttpCostTypesRequest();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Network -----------------------------------------------------------------------------------*/

    private void sendHttpCostTypesRequest() {
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonCostTypes(this).getRequestUrl(),
                new CostTypesCallback(), 120, CostTypesActivity.this);
    }

    private class CostTypesCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // Logged, then the UI thread toasts, hides the overlay and reloads the rows already
            // stored.
            XLog.e(CostTypesActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(CostTypesActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
                setCostTypesFromDB();
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The body is read whole and parsed as one JSON object; bad JSON and read errors
                // end in the catch with a toast.
                JSONObject json = new JSONObject(response.body().string());
                // Its result is not used here; the list is refreshed from the database afterwards.
                new JsonCostTypes(CostTypesActivity.this).handleResponseArray(json, true);
            } catch (JSONException | IOException e) {
                XLog.e(CostTypesActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(CostTypesActivity.this,
                        Helper.getExceptionString(e)));
            }

            // Runs after success and after a caught error. The load task shows the overlay again
            // and its onPostExecute hides it, ending the busy state the refresh menu checks.
            runOnUiThread(() -> setCostTypesFromDB());
        }
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }
}
