/*
 * Shows the efforts of one order, loaded by the id in the intent, as a list the user can reorder
 * by dragging. Tapping an effort either returns it to the caller or opens the edit screen for it.
 * onCreate finds the order first and then loads its efforts into the list given to the adapter.
 * Later refreshes, triggered by restarts or by order and effort events received between onStart
 * and onStop, clear and refill that same list. Before the editor opens, and when the activity is
 * destroyed, the list is written back to the effort table in its on-screen order; on destroy it is
 * then sent.
 */
package ch.dornevik.xmobile.activities.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderEffortsRecyclerViewAdapter;
import ch.dornevik.xmobile.activities.adapters.interfaces.ItemTouchHelperAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderEffortChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.OrderEfforts;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderEffortsActivity extends AppCompatActivity {
    private OrderModel order;
    /**
     * Assigned once in onCreate and handed to the adapter; refreshEffortsList changes its contents
     * in place instead of replacing it.
     */
    private List<OrderEffortModel> efforts;
    private OrderEffortsRecyclerViewAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView emptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_efforts_list);

        // Views must be looked up before the toolbar and the visibility are set, and the order
        // must be loaded before getEfforts queries by it.
        refViews();
        initToolbar();
        getOrderFromIntent();
        efforts = getEfforts();
        initList();
        setVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are only delivered while the
        // activity is started; ThreadMode.MAIN runs the handlers on the UI thread so they can
        // update the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent event) {
        // Reuses onRestart, which reloads the efforts and updates the empty-list view.
        onRestart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderEffortChangedEvent event) {
        onRestart();
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_efforts_toolbar);
        recyclerView = findViewById(R.id.order_efforts_list);
        emptyList = findViewById(R.id.order_efforts_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void getOrderFromIntent() {
        // A missing extra gives 0; if no order is found for the id, a toast is shown and the
        // activity finishes.
        long id = getIntent().getLongExtra("orderId", 0);
        order = new OrderTable(this).get(id);
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
        }
    }

    private boolean isLaunchedToPickEffort() {
        return getIntent().getBooleanExtra("pickEffort", false);
    }

    private boolean isActivityCalledManually() {
        return getIntent().getBooleanExtra("manuallyCalled", false);
    }

    private int getOrderSkipIdFromIntent() {
        // Absent means 0, and getEfforts treats any value of 0 or below as "no skip id".
        return getIntent().getIntExtra("orderSkipId", 0);
    }

    private List<OrderEffortModel> getEfforts() {
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
        }

        // A positive skip id is passed through to the table query; otherwise all efforts of the
        // order are loaded.
        if (getOrderSkipIdFromIntent() > 0) {
            return new OrderEffortTable(this).get(order, getOrderSkipIdFromIntent());
        } else
            return new OrderEffortTable(this).get(order);
    }

    private void initList() {
        initAdapter();
        initRecyclerView();
        initItemTouch();
    }

    private void initAdapter() {
        // Long-press dragging is disabled in the callback, so OnStartDrag is the adapter's only
        // way to start a drag.
        adapter = new OrderEffortsRecyclerViewAdapter(this, efforts, new OnStartDrag());
        adapter.setClickListener(new OnItemClicked());
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The divider takes its orientation from the layout manager, which is vertical here.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void initItemTouch() {
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // itemTouchHelper must be set before any drag starts, because OnStartDrag calls it
        // directly.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void setResultIntent(OrderEffortModel orderEffort) {
        Intent result = new Intent();
        result.putExtra("id", orderEffort.getId());
        // Passes the caller's "req" extra back unchanged (0 if it was absent) so the caller can
        // match the result to its request.
        result.putExtra("req", getIntent().getIntExtra("req", 0));
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshEffortsList();
    }

    private void refreshEffortsList() {
        // Clearing and refilling keeps the list object the adapter was given, so
        // notifyDataSetChanged shows the new contents.
        efforts.clear();
        efforts.addAll(getEfforts());
        adapter.notifyDataSetChanged();
        setVisibility();
    }

    private void setVisibility() {
        if (!efforts.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyList.setVisibility(View.VISIBLE);
        }
    }

    private void launchOrderEffortEditActivity(OrderEffortModel item) {
        // Stores the current on-screen order, including drag moves, before the editor works on the
        // table; saveEfforts also gives every effort a new id, and that id is the one passed
        // below.
        saveEfforts();
        Intent intent = new Intent(this, OrderEffortEditActivity.class);
        intent.putExtra("orderId", order.getId());

        if (item != null) {
            intent.putExtra("effortId", item.getId());
        }

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_efforts_optionsmenu, menu);
        MenuItem add = menu.findItem(R.id.order_efforts_optionsmenu_add);
        MenuItem save = menu.findItem(R.id.order_efforts_optionsmenu_save);

        // Adding is hidden when the order type has no matching row or that row does not allow
        // adding efforts.
        if (!isEffortsAddable()) {
            add.setVisible(false);
        }

        // Both items are hidden only when editing after finish is not allowed and the caller set
        // "manuallyCalled".
        if (!Helper.isOrderEditAfterFinishAllowed(this, order) && isActivityCalledManually()) {
            add.setVisible(false);
            save.setVisible(false);
        }

        return true;
    }

    private boolean isEffortsAddable() {
        // escape single quotes so the type can't break out of the SQL literal
        String type = String.valueOf(order.getType()).replace("'", "''");
        // The order type is matched against the kurzbezeichnung column of the order types table.
        OrderTypesModel orderTypesModel = new OrderTypesTable(this).get("kurzbezeichnung='" + type + "'");
        return orderTypesModel != null && orderTypesModel.isEffortsAddable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_efforts_optionsmenu_add:
                launchOrderEffortEditActivity(null);
                break;

            case R.id.order_efforts_optionsmenu_save:
                // Only finishes; the list is saved and sent in onDestroy.
                finish();
                break;
        }

        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    /**
     * Forwards drag moves to the adapter and allows vertical drags only.
     */
    private static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private final ItemTouchHelperAdapter touchHelperAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            touchHelperAdapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag top/bottom activated
            // drag left/right deactivated
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // notify event to the adapter
            touchHelperAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            // Returning true tells ItemTouchHelper the move was accepted, so the drag continues
            // from the new position.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // With swipe flags at 0 and swiping turned off below, ItemTouchHelper does not start
            // swipes.
            touchHelperAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // disable the possibility to drag and drop the list items using long press
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The order of the list as the user left it, drag moves included, is written back here
        // before the efforts are sent.
        saveEfforts();
        sendEfforts();
        super.onDestroy();
    }

    /**
     * Replaces every stored effort of the order with the list in its current order. Positions are
     * renumbered from 1, so three items become 1, 2, 3 whatever they were before. Each item takes
     * the id of its new row.
     */
    private void saveEfforts() {
        int i = 1;
        OrderEffortTable orderEffortTable = new OrderEffortTable(this);
        // Deleting first means rows from the previous save are not left beside the reinserted
        // ones.
        orderEffortTable.deleteAllFromOrder(order);
        for (OrderEffortModel orderEffortModel : efforts) {
            orderEffortModel.setPositionNr(i);
            // The returned row id replaces the old id, so ids held from before a save no longer
            // point at a row.
            orderEffortModel.setId(orderEffortTable.insert(orderEffortModel));
            i++;
        }
    }

    private void sendEfforts() {
        OrderEfforts.send(this, order);
    }

    private class OnItemClicked implements OrderEffortsRecyclerViewAdapter.ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // A null item is ignored, so the tap does nothing.
            OrderEffortModel item = adapter.getItem(position);

            if (item != null) {
                // Pick mode is checked first, so an effort can be picked even when editing the
                // finished order is not allowed.
                if (isLaunchedToPickEffort()) {
                    setResultIntent(item);
                    finish();
                } else if (!Helper.isOrderEditAfterFinishAllowed(OrderEffortsActivity.this, order) && isActivityCalledManually()) {
                    Helper.showToast(OrderEffortsActivity.this, R.string.this_order_is_completed_and_cannot_be_edited);
                } else {
                    launchOrderEffortEditActivity(item);
                }
            }
        }
    }

    private class OnStartDrag implements OrderEffortsRecyclerViewAdapter.OnStartDragListener {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            // Called from the adapter when a drag should begin.
            itemTouchHelper.startDrag(viewHolder);
        }
    }
}
