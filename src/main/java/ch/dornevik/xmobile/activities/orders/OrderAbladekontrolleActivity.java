/*
 * Shows the package items of one order in a list, first starting a server refresh and then drawing
 * the rows from the local table. onCreate finds the views, binds an adapter to one shared list and
 * sends the request. Each callback branch reloads the list from the table on the main thread and
 * hides the progress layout. The same reload runs in onRestart and, while the activity is started,
 * on each OrderChangedEvent from EventBus.
 */
package ch.dornevik.xmobile.activities.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderAbladekontrolleArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPackageItems;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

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

public class OrderAbladekontrolleActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private OrderAbladekontrolleArrayAdapter adapter;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<OrderPackageItemModel> packageItems;
    private RelativeLayout progressBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_abladekontrolle_list);

        // Order matters: the views must be found before initAdapter uses list, and
        // initPackageItemsList must create packageItems before it is handed to the adapter.
        refViews();
        initToolbar();
        initPackageItemsList();
        initAdapter();
        sendHttpRequest();
    }

    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.order_abladekontrolle_toolbar);
        list = (ListView) findViewById(R.id.order_abladekontrolle_list);
        emptyList = (TextView) findViewById(R.id.order_abladekontrolle_list_empty);
        progressBarLayout = (RelativeLayout) findViewById(R.id.order_abladekontrolle_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private OrderOrigin getOrderOriginFromIntent() {
        return OrderOrigin.getOrderOrigin(getIntent().getIntExtra("orderOrigin", 0));
    }

    /**
     * Both intent lookups fall back to 0 when the extra is missing, and that 0 is passed on to the
     * table query unchanged.
     */
    private int getOrderIdFromIntent() {
        return getIntent().getIntExtra("orderId", 0);
    }

    private void initPackageItemsList() {
        packageItems = new ArrayList<>();
    }

    private List<OrderPackageItemModel> getOrderPackageItemsFromDB() {
        return new OrderPackageItemTable(this).getAll(getOrderIdFromIntent(), getOrderOriginFromIntent());
    }

    private void initAdapter() {
        adapter = new OrderAbladekontrolleArrayAdapter(this, packageItems);
        list.setAdapter(adapter);
        // With the empty view set, the ListView shows emptyList whenever the adapter has no rows,
        // which is the state until the first reload.
        list.setEmptyView(emptyList);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setPackageItemsFromDB();
    }

    private void setPackageItemsFromDB() {
        packageItems.clear();
        packageItems.addAll(getOrderPackageItemsFromDB());
        // The adapter redraws only after this notification, since the list was changed behind its
        // back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are delivered only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent event) {
        // Reuses the reload in onRestart; ThreadMode.MAIN delivers the event on the main thread,
        // where the adapter may be updated.
        onRestart();
    }

    private void sendHttpRequest() {
        // The layout stays visible until one of the callback branches sets it to GONE.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonPackageItems(this).getRequestUrl(), new PackageItemsCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class PackageItemsCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp invokes callbacks off the main thread, so the toast, the reload and the
            // progress change are posted through runOnUiThread.
            XLog.e(OrderAbladekontrolleActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(OrderAbladekontrolleActivity.this, R.string.refresh_failed);
                setPackageItemsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject obj = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonPackageItems(OrderAbladekontrolleActivity.this).handleResponseArray(obj, true);
            } catch (JSONException | IOException e) {
                // A read or parse error is logged and shown as a toast with the exception text,
                // then falls through to the reload below.
                XLog.e(OrderAbladekontrolleActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(OrderAbladekontrolleActivity.this, Helper.getExceptionString(e)));
            }
            // Runs after a successful parse, a JSONException or a read error. The list is always
            // rebuilt from the database, not from obj.
            runOnUiThread(() -> {
               setPackageItemsFromDB();
               setProgressBarVisibility(View.GONE);
            });
        }
    }
}
