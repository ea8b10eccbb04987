/*
 * Lists the damage declarations of the vehicle given by the "vehicleNr" intent extra and opens the
 * editor for new or editable ones. The server reply is passed to JsonWorkshopDamages, and the list
 * is then reloaded from WorkshopDamageTable for that vehicle, so the screen shows the local
 * database even when the request fails. Repair types are requested only when their local table is
 * empty. The activity is registered on the event bus only between onStart and onStop, and either a
 * WorkshopChangedEvent or a return to the screen starts a new damages request.
 */
package ch.dornevik.xmobile.activities.workshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.WorkshopDamageArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.WorkshopChangedEvent;
import ch.dornevik.xmobile.databasehandler.WorkshopDamageTable;
import ch.dornevik.xmobile.databasehandler.WorkshopRepairTypeTable;
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonWorkshopDamages;
import ch.dornevik.xmobile.json.packages.JsonWorkshopRepairTypes;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageSource;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkshopDamageListActivity extends AppCompatActivity {
    private Toolbar toolbar = null;
    private RelativeLayout progressBarLayout = null;

    private ListView list = null;
    private TextView emptyList = null;
    private WorkshopDamageArrayAdapter listAdapter = null;
    /**
     * This is the list the adapter was built on; setDamages refills it in place.
     */
    private List<WorkshopDamageModel> damages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshop_damage_list);
        refViews();
        initToolbar();
        initLists();
        setListAdapter();

        // Skips the request when the repair-type table already holds a row: a count of 0 triggers
        // it, and 5 does not.
        if(!areRepairTypesReceived()){
            sendRepairTypesHttpRequest();
        }

        // A missing extra gives vehicle 0, which is still requested and later used to query the
        // table.
        sendWorkshopDamagesHttpRequest(getVehicleNrFromIntent());
    }

    //region activity lifecycle
    @Override protected void onStart() {
        super.onStart();
        // Registration covers only the started period, so events posted while the activity is
        // stopped are not delivered; the request in onRestart fills that gap.
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the editor, requests the damages again so
        // changes made elsewhere show up.
        sendWorkshopDamagesHttpRequest(getVehicleNrFromIntent());
    }

    //endregion

    //region event bus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkshopChangedEvent event) {
        // Declared for the main thread, so it can reuse onRestart to request the damages again
        // directly.
        onRestart();
    }

    //endregion

    //region external intent nr
    private int getVehicleNrFromIntent(){
        // Returns 0 when the intent carries no vehicle number.
        return getIntent().getIntExtra("vehicleNr", 0);
    }
    //endregion

    private void refViews(){
        toolbar = findViewById(R.id.workshop_damage_list_toolbar);
        list = findViewById(R.id.workshop_damage_list);
        emptyList = findViewById(R.id.workshop_damage_list_empty);
        progressBarLayout = findViewById(R.id.workshop_damage_progress);
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
    }

    private void initLists(){
        damages = new ArrayList<>();
    }

    private void setListAdapter(){
        listAdapter = new WorkshopDamageArrayAdapter(this, damages);
        list.setAdapter(listAdapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setDamages(List<WorkshopDamageModel> damages){
        // The parameter shadows the field, hence this.damages; the field's list is refilled
        // instead of replaced so the adapter keeps showing the current data.
        this.damages.clear();
        this.damages.addAll(damages);
        listAdapter.notifyDataSetChanged();
    }

    private boolean areRepairTypesReceived(){
        WorkshopRepairTypeTable db = new WorkshopRepairTypeTable(this);
        // Any stored row counts as received.
        return db.countRecords() > 0;
    }

    //region options menu

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workshop_damage_list_optionsmenu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.workshop_damage_list_optionsmenu_refresh:
                // The refresh action repeats the damages request, and DamagesCallback then reloads
                // the list from the database.
                sendWorkshopDamagesHttpRequest(getVehicleNrFromIntent());
                return true;

            case R.id.workshop_damage_list_optionsmenu_new:
                // Null starts the editor without id or vehicleNr extras, which is the path for a
                // new declaration.
                launchDamageNewActivity(null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            // The adapter is built on this same list, so the clicked position indexes it directly.
            WorkshopDamageModel selectedDamage = damages.get(index);
            if(selectedDamage == null){
                return;
            }

            //only damage declarations in the received state can be edited
            if(selectedDamage.getState() != WorkshopDamageState.RECEIVED){
                Helper.showToast(WorkshopDamageListActivity.this, R.string.cant_edit_not_synced_damage_declarations);
                return;
            }

            //user is not allowed to edit damage declarations from server
            if(selectedDamage.getSource() != WorkshopDamageSource.MOBILE){
                Helper.showToast(WorkshopDamageListActivity.this, R.string.cant_edit_damage_declarations_from_server);
                return;
            }

            // Only a declaration that is in the received state and that came from the device
            // reaches the editor.
            launchDamageNewActivity(selectedDamage);
        }
    }

    private void setDamagesFromDB(){
        WorkshopDamageTable database = new WorkshopDamageTable(this);
        setDamages(database.getAllFromVehicle(getVehicleNrFromIntent()));
    }

    private void launchDamageNewActivity(WorkshopDamageModel clickedDamage){
        Intent intent = new Intent(this, WorkshopDamageNewActivity.class);

        if(clickedDamage != null){
            // The editor gets the declaration's id together with the vehicle number stored on it,
            // not the number from this activity's intent.
            intent.putExtra("id", clickedDamage.getId());
            intent.putExtra("vehicleNr", clickedDamage.getVehicleNr());
        }

        startActivity(intent);
    }

    //region http requests
    private void sendWorkshopDamagesHttpRequest(int vehicleNr){
        // Both requests use this overlay, and each of their callbacks hides it again.
        progressBarLayout.setVisibility(View.VISIBLE);
        HttpHelper.sendRequest(
                new JsonWorkshopDamages(this).getRequestUrl(vehicleNr),
                new DamagesCallback(),
                this
        );
    }

    private void sendRepairTypesHttpRequest(){
        progressBarLayout.setVisibility(View.VISIBLE);
        HttpHelper.sendRequest(
                new JsonWorkshopRepairTypes(this).getRequestUrl(),
                new RepairTypesCallback(),
                this
        );
    }

    private class RepairTypesCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(WorkshopDamageListActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WorkshopDamageListActivity.this, R.string.refresh_failed);
                progressBarLayout.setVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reading the body can throw IOException and parsing can throw JSONException; both are
            // logged and shown as a toast, and the overlay is still hidden afterwards.
            try {
                JSONObject response_json = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonWorkshopRepairTypes(WorkshopDamageListActivity.this).handleResponseArray(response_json, true);
            } catch (JSONException e){
                XLog.e(WorkshopDamageListActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WorkshopDamageListActivity.this, Helper.getExceptionString(e)));
            } catch (IOException e){
                XLog.e(WorkshopDamageListActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WorkshopDamageListActivity.this, R.string.refresh_failed));
            }

            runOnUiThread(() -> progressBarLayout.setVisibility(View.GONE));
        }
    }

    private class DamagesCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(WorkshopDamageListActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WorkshopDamageListActivity.this, R.string.refresh_failed);
                // On a network failure the list still shows what the local table holds for the
                // vehicle.
                setDamagesFromDB();
                progressBarLayout.setVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject response_json = new JSONObject(Objects.requireNonNull(response.body()).string());
                // The list is not filled from this reply directly; the reload below reads the
                // table after the reply has been handled.
                new JsonWorkshopDamages(WorkshopDamageListActivity.this).handleResponseArray(response_json, true);
            } catch (JSONException e){
                XLog.e(WorkshopDamageListActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WorkshopDamageListActivity.this, Helper.getExceptionString(e)));
            } catch (IOException e){
                XLog.e(WorkshopDamageListActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WorkshopDamageListActivity.this, R.string.refresh_failed));
            }

            // Runs after success and after both caught errors, so the visible list matches the
            // table for this vehicle at the end of each response.
            runOnUiThread(() -> {
                setDamagesFromDB();
                progressBarLayout.setVisibility(View.GONE);
            });
        }
    }
    //endregion
}
