/*
 * Shows construction areas from the local database, for one customer or for all, and returns the
 * tapped one's id to the caller as the activity result. On create it asks the server for fresh
 * data when the stored last-update time is more than a day old; otherwise it loads straight from
 * the database. Both the server callback and its failure path end by reloading from the database,
 * so the adapter's list is only ever filled from local rows. Each load runs in an AsyncTask that
 * reads into its own list in the background and swaps the rows into the shared list on the UI
 * thread, then clears the search. The add menu opens ConstructionAreaAddActivity; coming back
 * triggers onRestart, which reloads.
 */
package ch.dornevik.xmobile.activities.general;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import ch.dornevik.xmobile.activities.adapters.ConstructionareasArrayAdapter;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonConstructionAreas;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstructionAreasActivity extends AppCompatActivity {

    /**
     * Tag for the android Log call in the request's failure path.
     */
    private static final String LOG_TAG = ConstructionAreasActivity.class.getName();

    private Toolbar toolbar;

    private ConstructionareasArrayAdapter adapter = null;
    /**
     * The adapter is built around this one instance and the search watcher assigns it to
     * adapter.values. So it is cleared and refilled in place, never replaced.
     */
    private List<ConstructionAreaModel> constructionAreas = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;

    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.constructionareas_list);

        // Order matters: views must be bound and the list created before initAdapter hands both to
        // the adapter.
        initViews();
        initToolbar();
        initConstructionAreas();
        initAdapter();

        if (isUpdateRequired()) {
            sendHttpConstructionAreasRequest();
        } else {
            setConstructionAreasFromDB();
        }

        setListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity comes back from being stopped, for example after
        // ConstructionAreaAddActivity finishes. The reload then picks up a newly inserted area.
        setConstructionAreasFromDB();
    }

    /* Intent extras -----------------------------------------------------------------------------*/

    private int getCustomerNrFromIntent() {
        // 0 when the extra is absent; any value not above 0 makes the loader read every customer's
        // areas.
        return getIntent().getIntExtra("customerNr", 0);
    }

    /* ListView, adapter, items ------------------------------------------------------------------*/

    private void initViews() {
        toolbar = findViewById(R.id.constructionareas_list_toolbar);
        list = findViewById(R.id.constructionareas_list);
        emptyList = findViewById(R.id.constructionareas_list_empty);
        search = findViewById(R.id.constructionareas_list_search);
        progressBarLayout = findViewById(R.id.constructionareas_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initConstructionAreas() {
        constructionAreas = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new ConstructionareasArrayAdapter(this, constructionAreas);
        list.setAdapter(adapter);
        // The empty view replaces the list whenever the adapter reports no rows, including before
        // the first load finishes.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired() {
        long now = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int. Example: a last
        // update 25 hours ago is below now minus one day, so onCreate sends a server request.
        long offset = 1000 * 60 * 60 * 24;
        return Settings.getLastUpdateConstructionAreas(this) < now - offset;
    }

    private void resetFilter() {
        search.setText("");
        // Filtering with an empty string lets the adapter show the whole freshly loaded list again
        // instead of an earlier search result.
        adapter.getFilter().filter("");
    }

    /* LOAD DATA ---------------------------------------------------------------------------------*/

    private void setConstructionAreasFromDB() {
        new LoadConstructionAreasFromDBAsync().execute();
    }

    private class LoadConstructionAreasFromDBAsync extends AsyncTask<Void, Integer, Void> {

        /**
         * Private to each task run and written only in doInBackground, so the shared list is not
         * touched from the background thread.
         */
        private final List<ConstructionAreaModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressBarVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The rows are read into a separate list here. The adapter's list, built around the
            // same instance, is cleared and refilled in place only in onPostExecute.
            if (getCustomerNrFromIntent() > 0) {
                // A positive customer number limits the rows to that customer; otherwise every row
                // is read.
                loaded.addAll(new ConstructionAreaTable(ConstructionAreasActivity.this)
                        .getAll(getCustomerNrFromIntent()));
            } else {
                loaded.addAll(new ConstructionAreaTable(ConstructionAreasActivity.this)
                        .getAll());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            constructionAreas.clear();
            constructionAreas.addAll(loaded);
            // The adapter is notified of the refilled list before the filter is reset on top of
            // it.
            adapter.notifyDataSetChanged();
            resetFilter();
            setProgressBarVisibility(View.GONE);
        }
    }

    /* OnItemClickListener -----------------------------------------------------------------------*/

    private void setResultIntent(ConstructionAreaModel constructionArea) {
        Intent intent = new Intent();
        // The caller's "req" value is echoed back unchanged, 0 when it was absent, beside the
        // chosen area's id.
        intent.putExtra("id", constructionArea.getId());
        intent.putExtra("req", getIntent().getIntExtra("req", 0));
        setResult(RESULT_OK, intent);
        finish();
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ConstructionAreaModel constructionArea = adapter.getItem(position);
            // The item comes from the adapter by position, so it is a row of what the adapter
            // currently shows. A null item throws here instead of reaching setResultIntent.
            setResultIntent(Objects.requireNonNull(constructionArea));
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
            // Points the adapter's values field back at the full loaded list before every filter
            // pass, then filters with the whole current search text.
            adapter.values = constructionAreas;
            adapter.getFilter().filter(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // unused
        }
    }

    /* Navigation --------------------------------------------------------------------------------*/

    private void launchConstructionAreaAddActivity() {
        Intent intent = new Intent(this, ConstructionAreaAddActivity.class);
        // Passes on the same customer number, possibly 0; the add screen closes itself with a
        // toast unless the number is positive.
        intent.putExtra("customerNr", getCustomerNrFromIntent());
        startActivity(intent);
    }

    /* MENU BUTTONS ------------------------------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.constructionareas_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // After break the add case still reaches super; the refresh case returns true
            // directly.
            case R.id.constructionareas_optionsmenu_add:
                launchConstructionAreaAddActivity();
                break;
            case R.id.constructionareas_optionsmenu_refresh:
                // The visible overlay serves as a busy flag: a refresh chosen while a load or
                // request is running is ignored.
                if (progressBarLayout.getVisibility() != View.VISIBLE) {
                    sendHttpConstructionAreasRequest();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Network -----------------------------------------------------------------------------------*/

    private void sendHttpConstructionAreasRequest() {
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonConstructionAreas(this).getRequestUrl(),
                new ConstructionAreaCallback(), 120, this);
    }

    private class ConstructionAreaCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // Unlike the other error paths this one logs through android Log, not XLog.
            Log.e(LOG_TAG, e.toString());
            runOnUiThread(() -> {
                Helper.showToast(ConstructionAreasActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
                // Even after a failed refresh the list is reloaded, so the rows stored earlier are
                // shown.
                setConstructionAreasFromDB();
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                // The reply goes to handleResponseArray and its result is not used here; the list
                // is reread from the database below.
                new JsonConstructionAreas(ConstructionAreasActivity.this)
                        .handleResponseArray(json, true);
            } catch (JSONException | IOException e) {
                XLog.e(ConstructionAreasActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(ConstructionAreasActivity.this,
                        Helper.getExceptionString(e)));
            }

            // Reached after success and after a caught parse or read error. The load task shows
            // the overlay again, and its onPostExecute finally hides the overlay left from
            // sendHttpConstructionAreasRequest.
            runOnUiThread(() -> setConstructionAreasFromDB());
        }
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }
}
