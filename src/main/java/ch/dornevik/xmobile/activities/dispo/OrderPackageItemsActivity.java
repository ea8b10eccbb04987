/*
 * Shows the package items of one order, chosen by the "orderId" and "orderOrigin" intent extras,
 * in a list read from the local database. onCreate checks that the order exists, binds an adapter
 * to a list it keeps, and starts a server refresh. The HTTP callback and both EventBus events end
 * by reloading that list from OrderPackageItemTable and notifying the adapter. Events arrive only
 * between onStart and onStop. Tapping an item opens a PDF from the dispo station's file directory,
 * but only in the STUERMSFS project.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderPackageItemsArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderPackageItemsChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.json.packages.JsonPackageItems;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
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

public class OrderPackageItemsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private OrderPackageItemsArrayAdapter adapter;
    /**
     * The adapter holds this same list instance, so the list is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<OrderPackageItemModel> packageItems;

    private RelativeLayout progressBarLayout;
    private TextView emptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_packageitem_list);

        // Views must be looked up before the toolbar is set and before the adapter is attached to
        // the list.
        refViews();
        initToolbar();
        // When the order is missing, the activity finishes before the list, adapter and request
        // are set up, so nothing later in onCreate runs.
        if (!isOrderExists()) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            return;
        }
        initPackageItemsList();
        initAdapter();

        // The list starts empty; rows appear only when a callback reloads them from the database.
        sendHttpRequest();
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_packageitem_toolbar);
        list = findViewById(R.id.order_packageitem_list);
        emptyList = findViewById(R.id.order_packageitem_list_empty);
        progressBarLayout = findViewById(R.id.order_packageitem_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private OrderOrigin getOrderOriginFromIntent() {
        // A missing extra reads as 0, and OrderOrigin.getOrderOrigin decides which origin 0 maps
        // to.
        return OrderOrigin.getOrderOrigin(getIntent().getIntExtra("orderOrigin", 0));
    }

    private int getOrderIdFromIntent() {
        return getIntent().getIntExtra("orderId", 0);
    }

    private int getDispoStationIdFromIntent() {
        return getIntent().getIntExtra("dispoStationId", 0);
    }

    private boolean isOrderExists() {
        // ORDER origins are looked up by local id in OrderTable; every other origin is looked up
        // in DispoOrderTable by server id, using the same intent id.
        boolean order = getOrderOriginFromIntent() == OrderOrigin.ORDER;
        if (order) {
            return new OrderTable(this).get(getOrderIdFromIntent()) != null;
        }

        return new DispoOrderTable(this).getWithServerId(getOrderIdFromIntent()) != null;
    }

    private void initPackageItemsList() {
        packageItems = new ArrayList<>();
    }

    private List<OrderPackageItemModel> getOrderPackageItemsFromDB() {
        // The order id and origin from the intent select which stored rows are shown.
        return new OrderPackageItemTable(this).getAll(getOrderIdFromIntent(), getOrderOriginFromIntent());
    }

    private void initAdapter() {
        adapter = new OrderPackageItemsArrayAdapter(this, packageItems);
        list.setAdapter(adapter);
        // The ListView shows this empty view while the adapter has no rows.
        list.setEmptyView(emptyList);

        list.setOnItemClickListener(new OnItemClicked());
    }

    private void openFileStuermsfs(String fileName) {
        // The file is resolved in the directory of the dispo station given by the "dispoStationId"
        // extra, which is 0 when absent.
        File file = new File(FileHandler.getDispoStationFilesDir(this, getDispoStationIdFromIntent()), fileName);
        Uri uri = UriHelper.getIntentUri(this, Uri.fromFile(file));

        Helper.launchOpenFileIntent(this, uri);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the activity reloads from the database, so changes saved while it was
        // stopped show up.
        setPackageItemsFromDB();
    }

    private void setPackageItemsFromDB() {
        packageItems.clear();
        packageItems.addAll(getOrderPackageItemsFromDB());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop pairs with the registration in onStart, so events are
        // not delivered to a stopped activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderPackageItemsChangedEvent event) {
        // Both event handlers reuse onRestart to reload the list from the database, on the main
        // thread as the subscription mode requires.
        onRestart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent event) {
        onRestart();
    }

    private void sendHttpRequest() {
        // The progress layout stays visible until one of the callback branches hides it.
        setProgressBarVisibility(View.VISIBLE);
        JsonPackageItems json = new JsonPackageItems(this);
        HttpHelper.sendRequest(json.getRequestUrl(), new PackageItemsCallback(), this);
    }

    private void setProgressBarVisibility(int value) {
        progressBarLayout.setVisibility(value);
    }

    private class PackageItemsCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // A failed request still loads the stored items, so the screen is usable without a
            // server response.
            XLog.e(OrderPackageItemsActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(OrderPackageItemsActivity.this, R.string.refresh_failed);
                setPackageItemsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // Parsing and JsonPackageItems handling run on the callback's thread; only toasts
                // and list updates are posted to the UI thread.
                JSONObject jsonResponse = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonPackageItems(OrderPackageItemsActivity.this).handleResponseArray(jsonResponse, true);
            } catch (JSONException | IOException e) {
                XLog.e(OrderPackageItemsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(OrderPackageItemsActivity.this, Helper.getExceptionString(e)));
            }
            // Runs after a parsed response, a JSONException or a read error, so the list always
            // shows what is stored.
            runOnUiThread(() -> {
                setPackageItemsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderPackageItemModel item = adapter.getItem(position);

            if (item != null) {
                // Only the STUERMSFS project opens anything, and in other projects a tap does
                // nothing. The note is the file's base name, so a note of 4711 opens 4711.PDF.
                if (Settings.getProject(OrderPackageItemsActivity.this) == Project.STUERMSFS) {
                    openFileStuermsfs(item.getNote() + ".PDF");
                }
            }


        }
    }


}
