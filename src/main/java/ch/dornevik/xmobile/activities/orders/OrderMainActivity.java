/*
 * Start screen that lists three order categories. Tapping one opens the to-do list, the done list,
 * or the details of the active order. On each resume, and on each OrderChangedEvent while the
 * screen is started, a background thread deletes done orders whose planned end is before today's
 * midnight and whose signature is not pending. XmobileService is started when fragments resume,
 * and the add option is shown only when Settings.isOrderAdd allows it.
 */
package ch.dornevik.xmobile.activities.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderMainArrayAdapter;
import ch.dornevik.xmobile.activities.orders.add.OrderAddActivity;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class OrderMainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private OrderMainArrayAdapter adapter;
    /**
     * The click handler matches the tapped item against these labels by text, not by position.
     */
    public String todo, active, done;
    private int iconTodo, iconActive, iconDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_main);
        refViews();
        initToolbar();
        setResources();
        String[] elements = {todo, active, done};
        // Icon i belongs to element i of the label array, so both arrays must keep the same order.
        int[] icons = {iconTodo, iconActive, iconDone};
        adapter = new OrderMainArrayAdapter(this, elements, icons);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_main_toolbar);
        list = findViewById(R.id.order_main_list);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on a new thread on every resume, and onEvent also runs it. Two passes can
        // therefore run at the same time.
        loescheAlteAuftraege();
        // Runs at once, before the background deletions finish. The adapter holds only the three
        // fixed labels.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sleeps 5 seconds before each deletion, so deleting three orders takes at least 15 seconds.
     * Any exception ends the pass and is only printed.
     */
    private void loescheAlteAuftraege() {
        new Thread(() -> {
            try {
                Calendar ende, beginnHeute;
                ende = Calendar.getInstance();
                beginnHeute = Calendar.getInstance();
                // beginnHeute becomes today at 00:00:00.000 local time. An order that ended
                // yesterday at 23:59 qualifies; one that ended today at 08:00 does not.
                beginnHeute.set(Calendar.HOUR_OF_DAY, 0);
                beginnHeute.set(Calendar.MINUTE, 0);
                beginnHeute.set(Calendar.SECOND, 0);
                beginnHeute.set(Calendar.MILLISECOND, 0);
                // Runs on the background thread, using the activity as context.
                List<OrderModel> orders = new OrderTable(this).getDoneOrders();
                for (OrderModel order : orders) {
                    ende.setTimeInMillis(order.getPlannedEndTime());
                    if (!order.isSignaturePending() && ende.getTimeInMillis() < beginnHeute.getTimeInMillis()) {
                        Thread.sleep(5000);
                        Order.deleteOrder(this, order);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void setResources() {
        todo = getString(R.string.todo_orders);
        active = getString(R.string.active_order);
        done = getString(R.string.done_orders);
        iconTodo = R.drawable.order_todo;
        iconActive = R.drawable.order_active;
        iconDone = R.drawable.order_done;
    }

    private void launchOrderAddActivity() {
        Intent intent = new Intent(this, OrderAddActivity.class);
        startActivity(intent);
    }

    //region Optionsmenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_main_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem add = menu.findItem(R.id.order_main_optionsmenu_add);
        // Checked each time the menu is prepared, so a changed setting shows on the next display.
        add.setVisible(Settings.isOrderAdd(this));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_main_optionsmenu_add:
                launchOrderAddActivity();
                break;
        }
        return true;
    }
    //endregion

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String item = adapter.getItem(position);
            // The active order is looked up at tap time and its id is passed as "orderId"; if
            // there is none, a toast is shown.
            if (Objects.requireNonNull(item).equals(active)) {
                OrderModel activeOrder = new OrderTable(OrderMainActivity.this).getActiveOrder();
                if (activeOrder != null) {
                    Intent intent = new Intent(OrderMainActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", activeOrder.getId());
                    startActivity(intent);
                } else
                    Toast.makeText(OrderMainActivity.this, getString(R.string.no_active_order_available), Toast.LENGTH_SHORT).show();
            } else if (item.equals(todo)) {
                Intent intent = new Intent(OrderMainActivity.this, OrderTodoActivity.class);
                startActivity(intent);
            } else if (item.equals(done)) {
                Intent intent = new Intent(OrderMainActivity.this, OrderDoneActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Called on every fragment resume, not only the first.
        XmobileService.startService(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistering in onStop, so events arrive only
        // while the screen is started. EventBus rejects a second registration of the same
        // subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivery puts notifyDataSetChanged on the UI thread; the deletion pass still runs on
     * its own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent event) {
        // Reruns the cleanup and refresh that onResume does.
        loescheAlteAuftraege();
        adapter.notifyDataSetChanged();
    }
}
