/*
 * Shows the order headers of one chosen day, loaded from a server, and lets the user change the
 * day, sort the list, edit, copy or send an order. The chosen day is kept in dateMillis, and each
 * call to setDate reloads the list for it. The list field is the adapter's backing store, so the
 * code refills it in place and notifies the adapter. OkHttp callbacks run off the UI thread and
 * post every view change back through runOnUiThread. Each request shows the progress layout before
 * it starts, and its callback hides it again.
 */
package ch.dornevik.xmobile.activities.orders.add;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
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
import ch.dornevik.xmobile.activities.adapters.OrdersHeaderArrayAdapter;
import ch.dornevik.xmobile.dialogs.ChoiceDialog;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.json.packages.JsonOrderHeaders;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.models.OrderHeaderModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersHeaderActivity extends AppCompatActivity {

    private static final String LOG_TAG = OrdersHeaderActivity.class.getCanonicalName();

    private Toolbar toolbar;
    private EditText date;
    private ListView list;
    private TextView emptyList;
    private RelativeLayout progressBarLayout;
    /**
     * The adapter is built on this same list object, so it is cleared and refilled rather than
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<OrderHeaderModel> ordersHeader;
    private OrdersHeaderArrayAdapter adapter;
    /**
     * Instant of the chosen day in the default time zone. Only setDate writes it. It keeps a time
     * of day from the current clock, but only its date part reaches the request URL and the date
     * field.
     */
    private long dateMillis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_header_list);
        // Views must be bound before setDate writes the date field. The adapter must exist before
        // a response can reach setOrdersHeader.
        initViews();
        initToolbar();
        initOrdersHeader();
        initAdapter();
        setDate(Helper.getCalFromMillis(System.currentTimeMillis(), TimeZone.getDefault()));
        registerForContextMenu(list);
        sendHttpOrderHeadersRequest();
    }

    @Override
    protected void onRestart() {
        // When the user comes back from another screen, such as the edit screen, the list is
        // emptied at once and then reloaded for the same day.
        super.onRestart();
        ordersHeader.clear();
        adapter.notifyDataSetChanged();
        sendHttpOrderHeadersRequest();
    }

    private void initViews() {
        toolbar = findViewById(R.id.orders_header_toolbar);
        date = findViewById(R.id.orders_header_date);
        list = findViewById(R.id.orders_header_list);
        emptyList = findViewById(R.id.orders_header_list_empty);
        progressBarLayout = findViewById(R.id.orders_header_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initOrdersHeader() {
        ordersHeader = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new OrdersHeaderArrayAdapter(this, ordersHeader);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    /**
     * Called only from runOnUiThread in OrdersHeadersCallback, because it changes the adapter's
     * data.
     */
    private void setOrdersHeader(List<OrderHeaderModel> ordersHeaderIn) {
        ordersHeader.clear();
        ordersHeader.addAll(ordersHeaderIn);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the picker preset to the day held in dateMillis, not to today.
     */
    public void dateClicked(View v) {
        if (v.getId() == R.id.orders_header_date)
            getDatePickerDialog(Helper.getCalFromMillis(dateMillis, TimeZone.getDefault()), dateCallback).show();
    }

    private void setDate(Calendar cal) {
        // Shows day, month and four-digit year separated by dots. Storing the millis and reloading
        // here means every way of changing the day also refreshes the list.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        date.setText(sdf.format(cal.getTime()));
        dateMillis = cal.getTimeInMillis();
        sendHttpOrderHeadersRequest();
    }

    /**
     * Calendar.getInstance starts from now in the default zone and only year, month and day are
     * replaced, so the time of day stays the current one. The month arrives zero-based, as
     * Calendar expects.
     */
    private final DatePickerDialog.OnDateSetListener dateCallback = (view, year, month, dayOfMonth) -> {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDate(cal);
    };

    private DatePickerDialog getDatePickerDialog(Calendar cal, DatePickerDialog.OnDateSetListener callback) {
        return new DatePickerDialog(this, callback,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The left arrow moves the chosen day back by one and the right arrow moves it forward. Each
     * goes through setDate, so the list reloads.
     */
    public void imageViewClicked(View v) {
        switch (v.getId()) {
            case R.id.orders_header_date_arrow_left:
                setDate(addDaysToCalendar(Helper.getCalFromMillis(dateMillis, TimeZone.getDefault()), -1));
                break;
            case R.id.orders_header_date_arrow_right:
                setDate(addDaysToCalendar(Helper.getCalFromMillis(dateMillis, TimeZone.getDefault()), 1));
                break;
        }
    }

    /**
     * DateUtils.addDays returns a new Date and the calendar is set to it, so a month or year
     * boundary rolls over. For example, the first of a month minus one day gives the last day of
     * the month before.
     */
    private Calendar addDaysToCalendar(Calendar cal, int days) {
        cal.setTime(DateUtils.addDays(cal.getTime(), days));
        return cal;
    }

    /**
     * Passes the header fields as extras. The state goes as its enum value, not the enum itself.
     */
    private void launchOrderHeaderEditActivity(OrderHeaderModel model) {
        Intent intent = new Intent(this, OrderHeaderEditActivity.class);
        intent.putExtra("orderNr", model.getNr());
        intent.putExtra("vehicleNr", model.getVehicleNr());
        intent.putExtra("personNr", model.getPersonNr());
        intent.putExtra("date", model.getDate());
        intent.putExtra("timeFrom", model.getTimeFrom());
        intent.putExtra("timeTo", model.getTimeTo());
        intent.putExtra("state", model.getState().getValue());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.orders_header_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Refresh reloads the current day without clearing the list first. The progress layout
        // shows while it runs.
        switch (item.getItemId()) {
            case R.id.orders_header_optionsmenu_filter:
                launchSortDialog();
                return true;
            case R.id.orders_header_optionsmenu_refresh:
                sendHttpOrderHeadersRequest();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launchSortDialog() {
        String[] options = {getString(R.string.vehicle), getString(R.string.person),
                getString(R.string.time), getString(R.string.order_nr)};
        ((ChoiceDialog) new ChoiceDialog(this)
                .setTopColorRes(R.color.accent)
                .setTitle(R.string.sort)
                .setIcon(R.drawable.ic_sort_white)
                .setMessage(R.string.select_sort_order))
                .setItems(options, (index, itemKey) -> {
                    sortCollection(itemKey);
                    adapter.notifyDataSetChanged();
                })
                .show();
    }

    /**
     * The chosen label is matched against the string resources again, and any label other than
     * vehicle, person or order number sorts by start time. Each comparison subtracts, so the order
     * is ascending. For example, vehicle 7 against vehicle 3 gives 4, which places 7 after 3.
     */
    private void sortCollection(String key) {
        Collections.sort(this.ordersHeader, (i1, i2) -> {
            if (key.equals(getString(R.string.vehicle))) {
                return i1.getVehicleNr() - i2.getVehicleNr();
            } else if (key.equals(getString(R.string.person))) {
                return i1.getPersonNr() - i2.getPersonNr();
            } else if (key.equals(getString(R.string.order_nr))) {
                return i1.getNr() - i2.getNr();
            } else {
                return (int) (i1.getTimeFrom() - i2.getTimeFrom());
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.orders_header_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // The position comes from the long-pressed row and is resolved through the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        OrderHeaderModel model = this.adapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.orders_header_contextmenu_copy:
                // After starting the add screen with the order number to copy, this screen
                // finishes, so going back does not return here.
                launchOrderAddActivity(Objects.requireNonNull(model).getNr());
                finish();
                break;
            case R.id.orders_header_contextmenu_send:
                sendOrderToDevice(model);
                break;
        }
        return true;
    }

    private void launchOrderAddActivity(int nrToCopy) {
        Intent intent = new Intent(this, OrderAddActivity.class);
        intent.putExtra("orderNrToCopy", nrToCopy);
        startActivity(intent);
    }

    /**
     * An order can be sent only when its state is UNDEFINED, WIRD_ENTZOGEN or ENTZOGEN and it has
     * a vehicle or a person number above zero. For example, vehicle 0 with person 5 passes, while
     * 0 and 0 shows an error.
     */
    private void sendOrderToDevice(OrderHeaderModel orderToSend) {
        if (orderToSend == null)
            showErrorDialog(getString(R.string.error), getString(R.string.order_not_found));
        else if (orderToSend.getState() != DetailState.UNDEFINED &&
                orderToSend.getState() != DetailState.WIRD_ENTZOGEN &&
                orderToSend.getState() != DetailState.ENTZOGEN)
            showErrorDialog(getString(R.string.error), getString(R.string.order_already_sent));
        else if (orderToSend.getVehicleNr() <= 0 && orderToSend.getPersonNr() <= 0)
            showErrorDialog(getString(R.string.error), getString(R.string.order_has_no_vehicle_or_person_associated));
        else
            sendHttpCommandRequest(orderToSend.getNr());
    }

    /**
     * A null title falls back to the generic error text and a null message to an empty one.
     */
    private void showErrorDialog(String title, String msg) {
        new InfoDialog(this)
                .setTopColorRes(R.color.dornevik_red)
                .setIcon(R.drawable.ic_error_outline_white)
                .setTitle(title == null ? getString(R.string.error) : title)
                .setMessage(msg == null ? "" : msg)
                .show();
    }

    private void sendHttpOrderHeadersRequest() {
        setProgressBarVisibility(View.VISIBLE);
        // The chosen day is sent in yyyy-MM-dd form. OrdersHeadersCallback fills the list and
        // hides the progress layout.
        HttpHelper.sendRequest(new JsonOrderHeaders(this).getRequestUrl(Helper.getMillisAsFormattedString(dateMillis, "yyyy-MM-dd")),
                new OrdersHeadersCallback(), this);
    }

    private void sendHttpCommandRequest(int orderNr) {
        // The body carries the add command under the key "Anweisung". If the put fails, a toast
        // appears and the POST still goes out with the object as it stands.
        JSONObject json = new JSONObject();
        try {
            json.put("Anweisung", Command.ADD.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.showToast(this, Helper.getExceptionString(e));
        }
        setProgressBarVisibility(View.VISIBLE);
        // The order number is appended to the instruction path, and OrderCommandCallback handles
        // the answer.
        HttpHelper.sendPostRequest(new JsonCustom(this).getRequestUrl("/Auftrag/Anweisung/" + orderNr),
                new OrderCommandCallback(), json, this);
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A null item is ignored. 604800000 ms is 7 × 86 400 000. Age is measured from the
            // order's start time to now, so a start time in the future gives a negative age and
            // also opens the editor.
            OrderHeaderModel model = adapter.getItem(position);
            if (model != null) {
                // only orders of the last seven days may be edited
                if (System.currentTimeMillis() - model.getTimeFrom() < 604800000L)
                    launchOrderHeaderEditActivity(model);
                else
                    Helper.showToastLong(OrdersHeaderActivity.this, R.string.orders_older_seven_days);
            }
        }

    }

    private class OrdersHeadersCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // On a network failure the current list stays as it is. Only a toast appears and the
            // progress layout is hidden.
            XLog.e(OrdersHeaderActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(OrdersHeaderActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The body is read and converted on the callback thread. Only the hand-over to the
                // list runs on the UI thread.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                List<OrderHeaderModel> incomingHeaderOrders = new JsonOrderHeaders(OrdersHeaderActivity.this).handleResponseArray(jsonObject);
                runOnUiThread(() -> setOrdersHeader(incomingHeaderOrders));
            } catch (JSONException e) {
                XLog.e(OrdersHeaderActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(OrdersHeaderActivity.this, Helper.getExceptionString(e)));
            }
            // Reached after success and after a JSON error alike, so the progress layout is hidden
            // in both cases.
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }

    private class OrderCommandCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // The failure is written to the Android log, not to XLog as in the header callback.
            Log.e(LOG_TAG, e.toString());
            runOnUiThread(() -> {
                Helper.showToast(OrdersHeaderActivity.this, R.string.send_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                // The result of handleResponseObject is not checked. Only a JSONException from
                // parsing counts as a failure here.
                new JsonCustom(OrdersHeaderActivity.this).handleResponseObject(jsonObject);
                OrdersHeaderActivity.this.runOnUiThread(() -> {
                    Helper.showToast(OrdersHeaderActivity.this, R.string.stored);
                    // The reload shows the new state of the sent order, and its own callback hides
                    // the progress layout.
                    sendHttpOrderHeadersRequest();
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // On success the refresh above hides the progress bar when it finishes.
                runOnUiThread(() -> {
                    Helper.showToast(OrdersHeaderActivity.this, Helper.getExceptionString(e));
                    setProgressBarVisibility(View.GONE);
                });
            }
        }
    }

    private void setProgressBarVisibility(int visibility) {
        // Callers pass View.VISIBLE before a request and View.GONE when it ends.
        progressBarLayout.setVisibility(visibility);
    }

}
