/*
 * Shows a searchable list of time types and returns the tapped type's id and the caller's request
 * code as the activity result. Intent flags pick which subset of the stored time types is listed;
 * the server request carries no filter. On creation the server is asked only when the last stored
 * update is more than a day old, and restarts reread the table. Every fetch, successful or not,
 * ends with a table reload and a hidden progress bar.
 */
package ch.dornevik.xmobile.activities.general;

import android.content.Intent;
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
import ch.dornevik.xmobile.activities.adapters.TimeTypesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.TimeTypeTable;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonTimeTypes;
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

@SuppressWarnings("FieldCanBeLocal")
public class TimeTypesActivity extends AppCompatActivity {

    private TimeTypesArrayAdapter adapter = null;

    private Toolbar toolbar;
    /**
     * The same list object the adapter receives; setTimeTypes refills it in place, so assigning a
     * new list here would detach the adapter.
     */
    private List<TimeTypeModel> timeTypes = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absences_timetypes);

        initViews();
        initToolbar();
        initTimeTypes();
        // initAdapter must follow initTimeTypes, because the adapter is built around the list that
        // setTimeTypes later refills.
        initAdapter();

        // Example: a stored update 30 hours old is below now minus 24 hours, so the server is
        // asked; one 10 hours old leads straight to the table.
        if(isUpdateRequired()) {
            sendHttpTimeTypesRequest();
        } else {
            setTimeTypesFromDB();
        }

        // Attached after the first load; on the database path the search reset inside setTimeTypes
        // runs before the watcher exists.
        setListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen rereads the table and does not contact the server.
        setTimeTypesFromDB();
    }

    private boolean isFilteredByWork() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("work", false);
    }

    private boolean isFilteredByPause() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("pause", false);
    }

    private boolean isFilteredByVacation() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("vacation", false);
    }

    private boolean isFilteredByCompensation() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("compensation", false);
    }

    private boolean isFilteredByAbsence() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("absence", false);
    }

    private void initViews() {
        this.toolbar = findViewById(R.id.timetypes_list_toolbar);
        this.list = findViewById(R.id.timetypes_list);
        this.emptyList = findViewById(R.id.timetypes_list_empty);
        this.search = findViewById(R.id.timetypes_list_search);
        this.progressBarLayout = findViewById(R.id.timetypes_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initTimeTypes() {
        timeTypes = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new TimeTypesArrayAdapter(this, timeTypes);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired() {
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        long lastUpToDateTimeTypes = Settings.getLastUpdateTimeTypes(this);

        return lastUpToDateTimeTypes < (System.currentTimeMillis() - dayInMillis);
    }

    /**
     * Clears and refills the shared list instead of replacing it, then empties the search box and
     * filter so the new rows appear unfiltered.
     */
    private void setTimeTypes(List<TimeTypeModel> timeTypeList) {
        timeTypes.clear();
        timeTypes.addAll(timeTypeList);
        adapter.notifyDataSetChanged();
        resetFilter();
    }

    private void resetFilter() {
        search.setText("");
        adapter.getFilter().filter("");
    }

    private void setTimeTypesFromDB() {
        TimeTypeTable table = new TimeTypeTable(this);
        // Only the first set flag counts, in the order work, pause, vacation, compensation,
        // absence. For example, pause and absence both true lists only the pause types; with no
        // flag set the whole table is listed.
        if(isFilteredByWork()) {
            setTimeTypes(table.getWithWork());
        } else if(isFilteredByPause()) {
            setTimeTypes(table.getWithPause());
        } else if(isFilteredByVacation()) {
            setTimeTypes(table.getWithVacation());
        } else if(isFilteredByCompensation()) {
            setTimeTypes(table.getWithCompensation());
        } else if(isFilteredByAbsence()) {
            setTimeTypes(table.getWithAbsence());
        } else {
            setTimeTypes(table.getAll());
        }
    }

    private void setResultIntent(TimeTypeModel timeTypeModel) {
        Intent intent = new Intent();
        // The id goes under the key "Id" with a capital I, and callers must read that exact key.
        // The request code is echoed back, defaulting to 0 when the caller sent none.
        intent.putExtra("Id", timeTypeModel.getId());
        intent.putExtra("req", getIntent().getIntExtra("req", 0));

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.absences_timetypes_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.absences_timetypes_optionsmenu_refresh) {
            // A visible progress bar means a fetch is running, so the tap is consumed without
            // sending another.
            if(progressBarLayout.getVisibility() != View.VISIBLE) {
                sendHttpTimeTypesRequest();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendHttpTimeTypesRequest() {
        setProgressBarVisibility(View.VISIBLE);
        // The request carries no filter; subsets are chosen only when the table is read
        // afterwards.
        HttpHelper.sendRequest(new JsonTimeTypes(this).getRequestUrl(), new TimeTypesCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class SearchTextChanged implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Points the adapter back at the full shared list before each filter run, so every
            // search starts from all loaded time types.
            adapter.values = timeTypes;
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
            // The model is read by position from the adapter's values list, which onTextChanged
            // points at the shared list before each filter.
            TimeTypeModel timeTypeModel = adapter.values.get(position);
            setResultIntent(timeTypeModel);
        }
    }

    private class TimeTypesCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(TimeTypesActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(TimeTypesActivity.this, R.string.refresh_failed);
                // A network failure leaves the table unchanged, so the stored rows are listed
                // again after the toast.
                setTimeTypesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // Parsing and storing run on the callback's thread; the toast and the list refresh
                // are posted to the main thread.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonTimeTypes(TimeTypesActivity.this).handleResponseArray(jsonObject, true);
            } catch(JSONException | IOException e) {
                XLog.e(TimeTypesActivity.this, LogType.JSON, e);
                // JSON and read errors both show the exception text rather than the generic
                // refresh message.
                runOnUiThread(() -> Helper.showToast(TimeTypesActivity.this, Helper.getExceptionString(e)));
            }

            // This runs after a parse or read error too, so the progress bar is always hidden and
            // the stored rows are shown.
            runOnUiThread(() -> {
                setTimeTypesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
