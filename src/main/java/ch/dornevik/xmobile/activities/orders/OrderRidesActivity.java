/*
 * Lists the rides of one order and opens a ride for editing when it is tapped and the order may
 * still be edited. onCreate loads the order from the intent's "orderId" and reads its rides into a
 * list that the adapter shares. If there are no rides, it closes the screen. The same list object
 * is cleared and refilled on restart, and whenever an order-times event arrives over EventBus
 * while the activity is started, so the adapter only needs notifyDataSetChanged. The save menu
 * item just closes the screen.
 */
package ch.dornevik.xmobile.activities.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderRidesArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderTimesChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderRidesActivity extends AppCompatActivity {

    //region members
    private OrderModel order;
    /**
     * The adapter holds this same list, so refreshRides must change it in place instead of
     * assigning a new list.
     */
    private List<OrderRideModel> rides;
    private OrderRidesArrayAdapter adapter;

    //views
    private Toolbar toolbar;
    private ListView list;
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_rides);

        refViews();
        initToolbar();

        readOrder();
        rides = getRides();
        checkRidesSize();
        setListAdapter();
    }



    // region init
    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.order_rides_toolbar);
        list = (ListView) findViewById(R.id.order_rides_list);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void readOrder() {
        // A missing extra gives id 0, which is looked up like any other id.
        final long id = getIntent().getLongExtra("orderId", 0l);
        order = new OrderTable(this).get(id);
        if(order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
        }
    }
    // endregion



    // region rides
    private List<OrderRideModel> getRides() {
        OrderRideTable orderRideTable = new OrderRideTable(this);
        return orderRideTable.getAllFromOrder(order);
    }

    private void checkRidesSize() {
        // A null result and an empty list are treated alike: a toast is shown and the screen
        // closes.
        if(rides == null || rides.size() <= 0) {
            Helper.showToast(this, R.string.no_rides_available);
            finish();
        }
    }

    private void refreshRides() {
        // Clearing and refilling keeps the adapter's list reference valid, while getRides queries
        // again with the order loaded in onCreate.
        rides.clear();
        rides.addAll(getRides());
        adapter.notifyDataSetChanged();
    }
    // endregion


    // region list
    private void setListAdapter() {
        adapter = new OrderRidesArrayAdapter(this, rides);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            //get ride
            OrderRideModel ride = adapter.getItem(i);

            //check if ride.order is changeable
            if(Helper.isOrderEditAfterFinishAllowed(OrderRidesActivity.this, order)) {
                launchRideActivity(ride);
            } else {
                // When the helper disallows editing, a tap only shows this toast and no ride
                // screen opens.
                Helper.showToast(OrderRidesActivity.this, R.string.this_order_is_completed_and_cannot_be_edited);
            }
        }
    }

    private void launchRideActivity(OrderRideModel ride) {
        Intent intent = new Intent(this, OrderRideActivity.class);
        // The ride screen receives the ride's database id and the flag isActivityCalledManually
        // set to true.
        intent.putExtra("rideId", ride.getId());
        intent.putExtra("isActivityCalledManually", true);
        startActivity(intent);
    }
    // endregion



    // region options-menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_rides_optionsmenu, menu);

        //hide save btn if order cannot be edited
        boolean orderFinishedAndEditable = Helper.isOrderEditAfterFinishAllowed(this, order);
        if(!orderFinishedAndEditable) menu.findItem(R.id.order_rides_optionsmenu_save).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.order_rides_optionsmenu_save) {
            // Choosing save only closes this list; this activity writes no data itself.
            finish();
        }

        return true;
    }
    // endregion



    // region events
    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning from a ride screen that fully covered this one, the rides are read
        // again, so edits made there show in the list.
        refreshRides();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus registration lasts only from onStart to onStop, so events posted while the
        // screen is stopped are not delivered; the refresh in onRestart covers that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the adapter's
     * notifyDataSetChanged has to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderTimesChangedEvent ignored) {
        // Refreshes through onRestart, which calls super.onRestart and then refreshRides.
        onRestart();
    }
    // endregion
}
