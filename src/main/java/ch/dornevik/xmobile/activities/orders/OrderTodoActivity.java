/*
 * Shows the to-do orders from OrderTable in a list through OrderTodoArrayAdapter. The adapter
 * shares the `orders` list, so sorting and reloading change that list in place and then notify the
 * adapter. On create and on each restart, the screen clears notification 4, loads the orders
 * again, and closes with a toast when there are none. While started, it listens on the EventBus,
 * and any OrderChangedEvent runs the same reload. Tapping an order opens its details only when its
 * nr is positive.
 */
package ch.dornevik.xmobile.activities.orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderTodoArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.dialogs.ChoiceDialog;
import ch.dornevik.xmobile.notifications.Notifications;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderTodoActivity
    extends AppCompatActivity
{
    private Toolbar toolbar;

    private ListView list;

    /**
     * This is the same instance handed to the adapter. It must be changed in place (sort, clear,
     * addAll) rather than replaced, or the adapter would keep showing the old list.
     */
    private List<OrderModel>           orders;
    private OrderTodoArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);

        refViews();
        initToolbar();

        // clear notifications for this dashboard
        Notifications.removeNotification(this, 4);

        // get all todo orders
        orders = new OrderTable(this).getTodoOrders();
        // no todo orders, show toast and finish activity. No sense to stay on this activity.
        if (orders.size() <= 0) {
            Toast.makeText(this, getString(R.string.no_todo_orders_available), Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so the adapter is still attached, to an empty list.
            finish();
        }

        adapter = new OrderTodoArrayAdapter(this, orders);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());
    }

    //region ******************************* Config methods **************************************

    private void refViews()
    {
        toolbar     = findViewById(R.id.order_list_toolbar);
        list        = findViewById(R.id.order_list);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }
    //endregion

    //region ******************************* Option menus *******************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.orders_todo_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.orders_header_optionsmenu_filter) {
            launchSortDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchSortDialog()
    {
        // These labels are shown to the user and also compared by sortCollection to choose the
        // sort key.
        String[] sortOptions    = new String[] {getString(R.string.time), getString(R.string.order_nr)};

        ChoiceDialog dialog     = new ChoiceDialog(this);
        dialog.setTopColorRes(R.color.accent);
        dialog.setTitle(R.string.sort);
        dialog.setIcon(R.drawable.ic_sort_white);
        dialog.setMessage(R.string.select_sort_order);
        // The callback's second argument is the chosen label. The list is sorted in place and then
        // the adapter redraws it.
        dialog.setItems(sortOptions, (which, sortBy) -> {
            sortCollection(sortBy);
            adapter.notifyDataSetChanged();
        });
        dialog.show();
    }

    private void sortCollection(String sortType)
    {
        // Sorts by planned start time only when the label matches the time label; any other label
        // sorts by nr. Nr order uses subtraction: for 12 and 7 it returns 5, so 12 comes after 7.
        Collections.sort(orders, (order1, order2) -> {
            if (sortType.equals(getString(R.string.time))) {
                // time ascending
                return Long.compare(order1.getPlannedStartTime(), order2.getPlannedStartTime());
            }
            // nr ascending
            return (order1.getNr() - order2.getNr());
        });
    }
    //endregion

    //region ******************************* Activity methods ***************************************

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // clear notifications for this dashboard
        Notifications.removeNotification(this, 4);

        // get all todo orders
        orders.clear();
        // Reloads into the existing list so the adapter stays bound to it.
        List<OrderModel> todoOrders = new OrderTable(this).getTodoOrders();
        orders.addAll(todoOrders);

        // refresh the UI
        adapter.notifyDataSetChanged();
        // no todo orders, show toast and finish activity. No sense to stay on this activity.
        if (orders.isEmpty()) {
            // Unlike onCreate, the adapter has already been notified of the empty list before the
            // activity closes.
            Toast.makeText(this, getString(R.string.no_todo_orders_available), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    //endregion

    //region ******************************* Event Bus **********************************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent event)
    {
        // The event's order is only logged. The reload goes through onRestart, so it also clears
        // notification 4 and may close the activity if no to-do orders remain.
        Log.v("Dummy Log Unused", "OrderNr. " + event.getOrder().getNr());

        // we cannot be sure that the event was on our to do orders!
        onRestart();
    }
    //endregion

    //region ******************************* Listener classes ***************************************

    private class OnItemClicked
        implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
        {
            // requireNonNull throws a NullPointerException if the adapter returns no item at that
            // position.
            OrderModel model = adapter.getItem(pos);

            // orders without a positive nr have not been acknowledged by the server yet
            if (Objects.requireNonNull(model).getNr() > 0) {
                Intent i = new Intent(OrderTodoActivity.this, OrderDetailActivity.class);
                // The detail screen gets the model's id under "orderId", not its nr.
                i.putExtra("orderId", model.getId());
                startActivity(i);
            } else {
                Toast.makeText(OrderTodoActivity.this, getString(R.string.order_can_not_be_opened_order_has_not_been_acknowledged_by_the_server), Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion
}
