/*
 * Lets the user pick a vehicle or trailer from a searchable list and returns the chosen id to the
 * calling activity. onCreate binds the views and wraps an empty backing list in the adapter. It
 * then either starts a server refresh, when the stored last-update time is more than a day old, or
 * fills the list straight from the local VehicleTable. Both server callbacks end by reloading the
 * list from that table on the UI thread, so the displayed rows always come from the database. The
 * intent extras "vehicles" and "trailers" choose which subset is loaded.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.VehiclesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonVehicles;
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

public class VehiclesActivity extends AppCompatActivity {


    //dataset
    private VehiclesArrayAdapter adapter = null;
    /**
     * The adapter is built on this exact list instance, so setVehicles clears and refills it in
     * place instead of assigning a new list.
     */
    private List<VehicleModel> vehicles = null;

    //view
    private Toolbar toolbar;
    private TextView emptyList;
    private ListView list;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicles_list);

        initViews();
        initToolbar();
        initVehicles();
        initAdapter();
        // Example: an update stored 30 hours ago is older than now minus 24 hours, so a refresh is
        // sent; one stored 2 hours ago loads only from the database.
        if(isUpdateRequired()){
            sendHttpVehiclesRequest();
        }else {
            setVehiclesFromDB();
        }
        setListeners();

    }

    private boolean isVehiclesFromIntent() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("vehicles",false);

    }

    private boolean isTrailersFromIntent() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("trailers",false);
    }

    private void initViews() {
        toolbar = findViewById(R.id.vehicles_list_toolbar);
        list = findViewById(R.id.vehicles_list);
        emptyList = findViewById(R.id.vehicles_list_empty);
        search = findViewById(R.id.vehicles_list_search);
        progressBarLayout = findViewById(R.id.vehicles_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initVehicles() {
        vehicles = new ArrayList<>();
    }

    /**
     * Must run after initVehicles, because the adapter captures the list reference that later
     * refills rely on.
     */
    private void initAdapter() {
        adapter = new VehiclesArrayAdapter(this, vehicles);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    /**
     * Returns true only when the stored timestamp is strictly earlier than exactly one day before
     * the current time.
     */
    private boolean isUpdateRequired() {
        long lastTCDbUpdate = Settings.getLastUpdateVehicles(this);
        long dayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        return lastTCDbUpdate< dayAgo;
    }

    /**
     * Notifies the adapter and then clears the search box and filter, so a reload never stays
     * hidden behind an old search term.
     */
    private void setVehicles(List<VehicleModel> allVehicles) {
        vehicles.clear();
        vehicles.addAll(allVehicles);
        adapter.notifyDataSetChanged();
        resetFilter();
    }

    private void resetFilter() {
        search.setText("");
        // Re-runs the filter with an empty query, so the filtered view matches the freshly loaded
        // full list.
        adapter.getFilter().filter("");
    }

    private void setVehiclesFromDB() {
        VehicleTable vehicleTable = new VehicleTable(this);

        // The "vehicles" extra takes precedence over "trailers"; when neither is set, every row is
        // loaded.
        if (isVehiclesFromIntent()) {
            setVehicles(vehicleTable.getAllVehicles());
        } else if (isTrailersFromIntent()) {
            setVehicles(vehicleTable.getAllTrailers());
        }else {
            setVehicles(vehicleTable.getAll());
        }
    }


    private void setResultIntent(VehicleModel vehicle) {
        Intent intent = new Intent();
        intent.putExtra("id", vehicle.getId());
        // Echoes the caller's "req" value back, falling back to 3 when it is absent, so the
        // receiver can tell which request this result answers.
        intent.putExtra("req", getIntent().getIntExtra("req", 3));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vehicles_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.vehicles_optionsmenu_refresh){
            // A visible progress layout means a request is still running, so a further refresh tap
            // is ignored instead of starting an overlapping request.
            if (progressBarLayout.getVisibility() != View.VISIBLE){
                sendHttpVehiclesRequest();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendHttpVehiclesRequest() {
        // Calls the private int overload below, which toggles the progress layout.
        this.setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonVehicles(this).getRequestUrl(), new VehiclesCallback(), this);
    }


    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }


    private class SearchTextChanged implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Points the adapter's values back at the full list before each filter run.
            adapter.values = vehicles;
            adapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position refers to the adapter's current, possibly filtered, items.
            VehicleModel vehicle = adapter.getItem(position);
            setResultIntent(Objects.requireNonNull(vehicle));
        }
    }

    private class VehiclesCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(VehiclesActivity.this, LogType.JSON, e);
            // OkHttp delivers callbacks off the main thread, so all view and toast work is posted
            // with runOnUiThread.
            runOnUiThread(() -> {
                Helper.showToast(VehiclesActivity.this, R.string.refresh_failed);
                setVehiclesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // requireNonNull throws if the response has no body; the body is read fully as a
                // string before parsing.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                JsonVehicles jsonVehicles = new JsonVehicles(VehiclesActivity.this);
                jsonVehicles.handleResponseArray(jsonObject, true);
            } catch (JSONException e) {
                XLog.e(VehiclesActivity.this, LogType.JSON, e);
                runOnUiThread(()-> Helper.showToast(VehiclesActivity.this, Helper.getExceptionString(e)));
            } finally {
                // Runs after success and after any error alike, so the progress layout is hidden in
                // all cases.
                runOnUiThread(()-> {
                    setVehiclesFromDB();
                    setProgressBarVisibility(View.GONE);
                });
            }

        }
    }
}
