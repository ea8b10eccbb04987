/*
 * Lists the dispo efforts of one dispo order and lets the user open, add or delete them. The
 * dispoOrderId extra is looked up as the order's server id; if no order matches, the activity
 * closes before any list is built. Tapping a row or the add entry opens DispoEffortEditActivity,
 * with an effort id only for an existing row. Deleting through the context menu removes the row
 * and queues a DISPO_EFFORTS_PACKAGE state package. onRestart reloads the list in place, both when
 * the user returns and when a DispoEffortChangedEvent arrives between onStart and onStop.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.DispoEffortsArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.DispoEffortChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the dispoefforts of a dispoorder.
 *
 */
public class DispoEffortsActivity extends AppCompatActivity {

    private DispoEffortsArrayAdapter adapter;

    /*
    data
     */
    private List<DispoEffortModel> efforts;

    /*
    refs
     */
    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_efforts_list);

        refViews();
        initToolbar();

        // check if order exist
        if (getDispoOrder() == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            // The return keeps initEfforts and initAdapter from querying efforts for an order that
            // does not exist.
            return;
        }

        initEfforts();
        initAdapter();

        // Long presses on rows then open the context menu handled in onContextItemSelected.
        registerForContextMenu(list);
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_efforts_toolbar);
        list = findViewById(R.id.dispo_efforts_list);
        emptyList = findViewById(R.id.dispo_efforts_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    // ##### intents and extras #####

    private int getDispoOrderIdFromIntent() {
        // The value under dispoOrderId is treated as a server id: getDispoOrder looks it up with
        // getWithServerId and launchEffortActivity forwards it as dispoOrderServerId.
        return getIntent().getIntExtra("dispoOrderId", 0);
    }

    // ###########################
    // ##### get/set values #####
    // #########################

    /*
    get
     */

    private DispoOrderModel getDispoOrder() {
        // Queries the database on every call; getEffortsFromDB and sendEfforts each fetch the
        // order again.
        return new DispoOrderTable(this).getWithServerId(getDispoOrderIdFromIntent());
    }

    /*
    set
     */

    private void initEfforts() {
        efforts = getEffortsFromDB();
    }

    private List<DispoEffortModel> getEffortsFromDB() {
        return new DispoEffortTable(this).getAll(getDispoOrder());
    }

    private void initAdapter() {
        adapter = new DispoEffortsArrayAdapter(this, efforts);
        list.setAdapter(adapter);
        // With no efforts the ListView shows emptyList in place of the rows.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    // ###########################
    // ##### activity stuff #####
    // #########################

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshEfforts();
    }

    private void refreshEfforts() {
        // The same list instance handed to the adapter is refilled, then notifyDataSetChanged
        // redraws the rows.
        efforts.clear();
        efforts.addAll(getEffortsFromDB());
        adapter.notifyDataSetChanged();
    }

    private void launchEffortActivity(DispoEffortModel selectedEffort) {
        Intent intent = new Intent(DispoEffortsActivity.this, DispoEffortEditActivity.class);
        intent.putExtra("dispoOrderServerId", getDispoOrderIdFromIntent());

        if (selectedEffort != null) {
            // Without this extra, as for the add menu entry, the edit screen reads effortId as 0.
            intent.putExtra("effortId", selectedEffort.getId());
        }

        startActivity(intent);
    }

    // #####################################
    // ##### options menu and handling #####
    // ####################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispo_efforts_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.dispo_efforts_optionsmenu_add : launchEffortActivity(null);
                                                        break;
        }

        // Returns true for every item, so no item is passed on to the superclass.
        return true;
    }

    // #######################################
    // ##### context menu and handling #####
    // #####################################

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.dispo_efforts_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The cast holds because the menu was registered on a ListView, whose context menus carry
        // AdapterContextMenuInfo with the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        DispoEffortModel selectedEffort = adapter.getItem(info.position);

        switch (item.getItemId()) {
            case R.id.dispo_efforts_contextmenu_delete : deleteEffort(selectedEffort);
                                                            onRestart(); // reloads the list
                                                            break;
        }

        return super.onContextItemSelected(item);
    }

    private void deleteEffort(DispoEffortModel selectedEffort) {
        if (selectedEffort != null) {
            // Only the row is deleted here; unlike the edit screen, this activity stays open after
            // queuing the package.
            new DispoEffortTable(this).delete(selectedEffort);
            sendEfforts();
        }
    }

    private void sendEfforts() {
        StatePackageModel pack = new StatePackageModel();

        pack.setPackageType(Definitions.DISPO_EFFORTS_PACKAGE);
        // The state carries the order's server id, fetched again from the database.
        pack.setState(getDispoOrder().getServerId());
        pack.setTimestamp(System.currentTimeMillis());

        new StatePackageTable(this).insert(pack);
    }

    // ###########################
    // ##### event handling #####
    // #########################


    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not received here; onRestart reloads the
        // list when it becomes visible again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Receive {@link DispoEffortChangedEvent}.
     *
     * @param e event
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoEffortChangedEvent e) {
        // Delivered on the main thread, where the reload through onRestart can update the adapter.
        onRestart();
    }

    // ############################
    // ##### private classes #####
    // ##########################

    /*
    listen on list
     */

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            DispoEffortModel selectedEffort = adapter.getItem(i);

            // A null row is ignored rather than being treated as the add case, which
            // launchEffortActivity would open for null.
            if (selectedEffort != null) {
                launchEffortActivity(selectedEffort);
            }
        }
    }
}
