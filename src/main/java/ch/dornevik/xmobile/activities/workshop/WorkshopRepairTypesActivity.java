/*
 * Shows a searchable, multi-select list of workshop repair types and returns the chosen numbers to
 * the screen that started it. The list is read from WorkshopRepairTypeTable, or first refreshed
 * from the server when the last refresh is more than 24 hours old or when the user asks for it.
 * The adapter is seeded with the numbers passed in "selectedNrs" and keeps track of the marks.
 * Both the back gesture and the save menu item send those marks back with RESULT_OK, together with
 * the caller's "req" tag.
 */
package ch.dornevik.xmobile.activities.workshop;

import android.content.Intent;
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

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.WorkshopRepairtypesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.WorkshopRepairTypeTable;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonWorkshopRepairTypes;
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

public class WorkshopRepairTypesActivity extends AppCompatActivity {

    private WorkshopRepairtypesArrayAdapter adapter = null;
    /**
     * Created once and then changed in place, so the same list object that was handed to the
     * adapter keeps receiving the data.
     */
    private List<WorkshopRepairTypeModel> repairTypes = null;
    private Toolbar toolbar = null;
    private ListView list = null;
    private EditText search = null;
    private TextView emptyList = null;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshop_repairtypes_list);
        initViews();
        initToolbar();
        initRepairTypes();
        initAdapter();
        // Either path ends in setRepairTypes; the HTTP path reloads from the table after the
        // response arrives.
        if (isUpdateRequired()) {
            sendHttpRequest();
        } else {
            setRepairTypesFromDB();
        }
        setListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the table when the user returns to this screen.
        setRepairTypesFromDB();
    }

    private List<Integer> getSelectedNrsFromIntent() {
        int[] selectedNrsArray = getIntent().getIntArrayExtra("selectedNrs");
        List<Integer> selectedNrs = new ArrayList<>();
        try {
            // A missing extra makes requireNonNull throw; the exception is logged and an empty
            // selection is used instead.
            for (int id : Objects.requireNonNull(selectedNrsArray)) {
                selectedNrs.add(id);
            }
        } catch (NullPointerException e) {
            XLog.e(this, LogType.GENERAL, e);
        }
        return selectedNrs;
    }

    private void initViews() {
        toolbar = findViewById(R.id.workshop_repairtypes_list_toolbar);
        list = findViewById(R.id.workshop_repairtypes_list);
        emptyList = findViewById(R.id.workshop_repairtypes_list_empty);
        search = findViewById(R.id.workshop_repairtypes_list_search);
        progressBarLayout = findViewById(R.id.workshop_repairtypes_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        // An enabled callback replaces the default back behaviour, so going back also confirms the
        // current marks with RESULT_OK.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                List<Integer> selectedNrs = adapter.getSelectedNrs();
                setResultIntent(selectedNrs);
            }
        });

    }

    private void initRepairTypes() {
        repairTypes = new ArrayList<>();
    }

    private void initAdapter() {
        // initRepairTypes must run first, or the adapter would receive a null list.
        adapter = new WorkshopRepairtypesArrayAdapter(this, repairTypes, getSelectedNrsFromIntent());
        list.setAdapter(adapter);
        list.setTextFilterEnabled(true);
        list.setEmptyView(emptyList);
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired() {
        // 86,400,000 ms fits in an int, so no overflow occurs.
        final int UPDATE_INTERVAL = 24 * 60 * 60 * 1000; // 24 hours in milliseconds
        final long lastUpdate = Settings.getLastUpdateWorkshopRepairTypes(this);
        // True once the stored time is older than now minus one day: a refresh made 25 hours ago
        // triggers a new request, one made 2 hours ago does not.
        return lastUpdate < System.currentTimeMillis() - UPDATE_INTERVAL;
    }

    private void setRepairTypes(List<WorkshopRepairTypeModel> repairTypes) {
        this.repairTypes.clear();
        this.repairTypes.addAll(repairTypes);
        adapter.notifyDataSetChanged();
        resetFilter();
    }

    private void resetFilter() {
        // Clearing the text also fires SearchTextChanged, and the explicit empty filter then shows
        // the full list again.
        search.setText("");
        adapter.getFilter().filter("");
    }

    private void setRepairTypesFromDB() {
        setRepairTypes(new WorkshopRepairTypeTable(this).getAll());
    }

    private void setResultIntent(List<Integer> selectedNrs) {
        Intent intent = new Intent();
        int[] nrs = new int[selectedNrs.size()];
        for (int i = 0; i < selectedNrs.size(); i++) {
            nrs[i] = selectedNrs.get(i);
        }
        intent.putExtra("selectedNrs", nrs);
        // Echoes the caller's tag (0 if missing) so that its result handler recognises this reply.
        intent.putExtra("req", getIntent().getIntExtra("req", 0));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workshop_repairtypes_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.workshop_repairtypes_optionsmenu_refresh:
                sendHttpRequest();
                break;
            case R.id.workshop_repairtypes_optionsmenu_unmark_all:
                // Clears every mark, then redraws the rows so the checkboxes update.
                adapter.UnmarkAll();
                adapter.notifyDataSetChanged();
                break;
            case R.id.workshop_repairtypes_optionsmenu_save:
                List<Integer> selectedNrs = adapter.getSelectedNrs();
                setResultIntent(selectedNrs);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void sendHttpRequest() {
        // Hidden again by RepairTypesCallback on both failure and response.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonWorkshopRepairTypes(this).getRequestUrl(), new RepairTypesCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }



    private class SearchTextChanged implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Points the adapter back at the full list before each filter, so a new query searches
            // all repair types and not just the previous results.
            adapter.values = repairTypes;
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private class RepairTypesCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WorkshopRepairTypesActivity.this, LogType.JSON, e);
            // On network failure the cached table rows are still shown and the spinner is hidden.
            runOnUiThread(() -> {
                Helper.showToast(WorkshopRepairTypesActivity.this, R.string.refresh_failed);
                setRepairTypesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                // The parsed JSON is handed to JsonWorkshopRepairTypes; the list shown afterwards
                // always comes from the table reload below.
                new JsonWorkshopRepairTypes(WorkshopRepairTypesActivity.this).handleResponseArray(json, true);
            } catch (JSONException | IOException e) {
                XLog.e(WorkshopRepairTypesActivity.this, LogType.JSON, e);
                // A parse or read error shows its text but still falls through to the table reload
                // below.
                runOnUiThread(() -> Helper.showToast(WorkshopRepairTypesActivity.this, Helper.getExceptionString(e)));
            }
            runOnUiThread(() -> {
                setRepairTypesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
