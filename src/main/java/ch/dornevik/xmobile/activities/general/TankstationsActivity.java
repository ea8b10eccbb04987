/*
 * Shows a searchable list of tankstations and returns the tapped one's id, together with the
 * caller's request code, as the activity result. On creation the stations are fetched from the
 * server only if the stored update is more than a day old; a menu refresh also fetches. Otherwise,
 * and after every fetch, they are read from the local table by a background task. That task
 * controls the progress bar: it shows the bar before reading and hides it after refilling the
 * shared list. A visible bar blocks a further refresh.
 */
package ch.dornevik.xmobile.activities.general;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import ch.dornevik.xmobile.activities.adapters.TankstationsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.TankstationTable;
import ch.dornevik.xmobile.databasehandler.model.TankstationModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonTankstations;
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

@SuppressWarnings("FieldCanBeLocal")
public class TankstationsActivity extends AppCompatActivity {

    private TankstationsArrayAdapter adapter = null;

    private Toolbar toolbar;
    /**
     * The same list object the adapter receives; the background loader clears and refills it on
     * the main thread instead of replacing it.
     */
    private List<TankstationModel> tankstations = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tankstations_list);

        initViews();
        initToolbar();
        // initTankstations must run before initAdapter, because the adapter is built around this
        // list.
        initTankstations();
        initAdapter();
        setListeners();

        // Fetches only when the last stored update is older than one day; otherwise the stored
        // rows are used.
        if(isUpdateRequired()) {
            sendHttpTankstationsRequest();
        } else {
            setTankstationsFromDB();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen rereads the table instead of contacting the server.
        setTankstationsFromDB();
    }

    private void initViews() {
        this.toolbar = findViewById(R.id.tankstations_list_toolbar);
        this.list = findViewById(R.id.tankstations_list);
        this.emptyList = findViewById(R.id.tankstations_list_empty);
        this.search = findViewById(R.id.tankstations_list_search);
        this.progressBarLayout = findViewById(R.id.tankstations_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initTankstations() {
        tankstations = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new TankstationsArrayAdapter(this, tankstations);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired() {
        // Example: with the last update stored 25 hours ago, that timestamp is below now minus 24
        // hours, so a fetch is required; at 23 hours it is not.
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        long lastUpToDateTankstations = Settings.getLastUpdateTankstations(this);

        return lastUpToDateTankstations < (System.currentTimeMillis() - dayInMillis);
    }

    private void resetFilter() {
        search.setText("");
        adapter.getFilter().filter("");
    }

    private void setTankstationsFromDB() {
        // A new AsyncTask is created and started for each call, so the table is read off the main
        // thread.
        new LoadTankstationsFromDBAsync().execute();
    }

    private void setResultIntent(TankstationModel tankstationModel) {
        Intent intent = new Intent();
        intent.putExtra("id", tankstationModel.getId());
        // Echoes the caller's "req" extra back, using 2 when the caller sent none, so the caller
        // can tell which of its requests this result answers.
        intent.putExtra("req", getIntent().getIntExtra("req", 2));

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tankstations_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.tankstations_optionsmenu_refresh) {
            // While the bar is visible, a fetch or a table read is in progress, so the tap is
            // consumed without another request.
            if(progressBarLayout.getVisibility() != View.VISIBLE) {
                sendHttpTankstationsRequest();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendHttpTankstationsRequest() {
        setProgressBarVisibility(View.VISIBLE);
        // Always requests the full list; this screen reads no filter extras.
        HttpHelper.sendRequest(new JsonTankstations(this).getRequestUrl(), new TankstationsCallback(), 120, this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class SearchTextChanged implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Points the adapter back at the full shared list before each filter run, so every
            // search starts from all loaded tankstations.
            adapter.values = tankstations;
            adapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TankstationModel tankstationModel = adapter.getItem(position);
            setResultIntent(tankstationModel);
        }
    }

    private class TankstationsCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(TankstationsActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(TankstationsActivity.this, R.string.refresh_failed);
                // The bar is hidden here and shown again by the table reload, which hides it once
                // the stored rows are listed.
                setProgressBarVisibility(View.GONE);
                setTankstationsFromDB();
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                // Runs on the callback's thread. The reload afterwards is posted to the main
                // thread because an AsyncTask has to be started there.
                new JsonTankstations(TankstationsActivity.this).handleResponseArray(jsonObject, true);
            } catch(JSONException | IOException e) {
                XLog.e(TankstationsActivity.this, LogType.JSON, e);
                // JSON and read errors both show the exception text rather than the generic
                // refresh message.
                runOnUiThread(() -> Helper.showToast(TankstationsActivity.this, Helper.getExceptionString(e)));
            }

            // The progress bar is not hidden here. The async reload shows it again and hides it in
            // onPostExecute, after a parse or read error as well.
            runOnUiThread(TankstationsActivity.this::setTankstationsFromDB);
        }
    }

    private class LoadTankstationsFromDBAsync extends AsyncTask<Void, Integer, Void> {
        /**
         * Filled in doInBackground and copied into the shared list only in onPostExecute, so the
         * adapter's list is never changed off the main thread.
         */
        private final List<TankstationModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the bar here also makes the menu refresh ignore taps while the table is
            // being read.
            setProgressBarVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loaded.addAll(new TankstationTable(TankstationsActivity.this).getAll());

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The shared list is refilled and the adapter notified on the main thread.
            tankstations.clear();
            tankstations.addAll(loaded);
            adapter.notifyDataSetChanged();
            resetFilter();
            // Hiding the bar last re-enables the menu refresh only after the list and filter are
            // updated.
            setProgressBarVisibility(View.GONE);
        }
    }
}
