package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderDetailSkipsArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the skips of the order given by the "orderId" extra. A skip that needs a number gets it
 * entered here; each entry is stored at once and queued as state package 35.
 */
public class OrderSkipsActivity extends AppCompatActivity {

    //region members
    private OrderModel order;
    private List<OrderSkipModel> skips;
    private OrderDetailSkipsArrayAdapter adapter;

    //views
    private Toolbar toolbar;
    private ListView list;
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_skips);

        refViews();
        initToolbar();

        if (!readOrder()) return;
        skips = getSkips();
        checkSkipsSize();
        setListAdapter();
    }



    // region init
    private void refViews() {
        toolbar = findViewById(R.id.order_skips_toolbar);
        list = findViewById(R.id.order_skips_list);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * An unknown order closes the screen; false tells onCreate to stop there.
     */
    private boolean readOrder() {
        final long id = getIntent().getLongExtra("orderId", 0L);
        order = new OrderTable(this).get(id);
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            return false;
        }
        return true;
    }
    // endregion



    // region skips
    private List<OrderSkipModel> getSkips() {
        return new OrderSkipTable(this).getAllFromOrder(order);
    }

    private void checkSkipsSize() {
        // finish() only schedules the close, so the adapter is still set up with the empty list.
        if (skips.isEmpty()) {
            Helper.showToast(this, R.string.no_skips_found);
            finish();
        }
    }

    /**
     * The adapter was built on this list instance, so it is refilled in place.
     */
    private void refreshSkips() {
        skips.clear();
        skips.addAll(getSkips());
        adapter.notifyDataSetChanged();
    }

    /**
     * The skip is read again by its row id, so the number is written onto the stored row. State
     * package 35 carries the skip's server id (orderSkipId), which ProtocolHandler looks up
     * again to send the skip2Nr.
     */
    private void saveSkipNumber(OrderSkipModel skip, String skip2Nr) {
        OrderSkipTable orderSkipTable = new OrderSkipTable(this);
        OrderSkipModel orderSkip = orderSkipTable.get(skip.getId());
        if (orderSkip == null) {
            Helper.showToast(this, R.string.order_skip_doesnt_exists);
            refreshSkips();
            return;
        }

        orderSkip.setSkip2Nr(skip2Nr);
        orderSkipTable.update(orderSkip);

        StatePackageModel pack = new StatePackageModel();
        pack.setPackageType(Definitions.ORDER_SKIP_PACKAGE_CLIENT);
        pack.setState(orderSkip.getOrderSkipId());
        pack.setTimestamp(System.currentTimeMillis());
        new StatePackageTable(this).insert(pack);

        refreshSkips();
    }
    // endregion


    // region list
    private void setListAdapter() {
        adapter = new OrderDetailSkipsArrayAdapter(this, skips);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            OrderSkipModel skip = adapter.getItem(i);

            // Only skips that carry a number get one entered.
            if (skip == null || !skip.isSkipWithNr()) return;

            if (Helper.isOrderEditAfterFinishAllowed(OrderSkipsActivity.this, order)) {
                showSkipNumberDialog(skip);
            } else {
                Helper.showToast(OrderSkipsActivity.this, R.string.this_order_is_completed_and_cannot_be_edited);
            }
        }
    }

    private void showSkipNumberDialog(final OrderSkipModel skip) {
        final View view = getLayoutInflater().inflate(R.layout.order_skip, null);
        final EditText skip2Nr = view.findViewById(R.id.order_skip_skip2nr);
        // Starts with the stored number so the driver edits it rather than retyping it.
        skip2Nr.setText(skip.getSkip2Nr());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.skip_number);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> saveSkipNumber(skip, skip2Nr.getText().toString().trim()));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }
    // endregion



    // region options-menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_skip_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save only closes this screen; each number was stored when it was entered.
        if (item.getItemId() == R.id.order_skip_optionsmenu_save) {
            finish();
        }

        return true;
    }
    // endregion



    // region events
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshSkips();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * An order update from the server may replace its skips, so the list is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent ignored) {
        onRestart();
    }
    // endregion
}
