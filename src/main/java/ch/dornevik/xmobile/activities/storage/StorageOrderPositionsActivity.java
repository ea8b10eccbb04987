/*
 * Lists the positions of the order number passed in the "order" extra. onCreate wires the views,
 * checks the extra, creates an empty list bound to StorageOrderPositionsArrayAdapter and sends the
 * HTTP request whose URL JsonOrderPositions builds. The callback parses the response off the main
 * thread and hands the positions to setPositions on the UI thread, which refills the shared list
 * and notifies the adapter. A network failure closes the screen with a toast.
 */
package ch.dornevik.xmobile.activities.storage;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.StorageOrderPositionsArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonOrderPositions;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.storage.models.OrderPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageOrderPositionsActivity extends AppCompatActivity {

    private static final String LOG_TAG = StorageOrderPositionsActivity.class.getCanonicalName();
    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private StorageOrderPositionsArrayAdapter adapter = null;
    /**
     * This is the same list instance the adapter holds. setPositions refills it in place, because
     * assigning a new list would leave the adapter showing the old one.
     */
    List<OrderPosition> positions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_order_positions);

        refViews();
        initToolbar();
        validateIntentData();
        // initPositions must run before initAdapter, which binds the adapter to this list.
        initPositions();
        initAdapter();
        sendHttpRequest();
    }

    private void refViews() {
        toolbar = findViewById(R.id.storage_order_positions_toolbar);
        list = findViewById(R.id.storage_order_positions_list);
        emptyList = findViewById(R.id.storage_order_positions_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private String getOrderNrFromIntent() {
        return getIntent().getStringExtra("order");
    }

    private void validateIntentData() {
        if (getOrderNrFromIntent() == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
        }
    }

    private void initPositions() {
        positions = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new StorageOrderPositionsArrayAdapter(this, positions);
        list.setAdapter(adapter);
        // The empty view shows whenever the list has no items, including while the request is
        // still pending.
        list.setEmptyView(emptyList);
    }

    private void setPositions(List<OrderPosition> positions) {
        this.positions.clear();
        this.positions.addAll(positions);
        adapter.notifyDataSetChanged();
    }

    private void sendHttpRequest() {
        HttpHelper.sendRequest(
                new JsonOrderPositions(this).getRequestUrl(getOrderNrFromIntent()),
                new PositionsCallback(),
                this
        );
    }

    private class PositionsCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(StorageOrderPositionsActivity.this, LogType.JSON, e);
            // The toast and finish touch the UI, so they are posted to the main thread; after a
            // network failure the screen closes.
            runOnUiThread(() -> {
                Helper.showToast(StorageOrderPositionsActivity.this, R.string.no_positions_available);
                finish();
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            final String strBody = response.body().string();

            try {
                JSONObject objJson = new JSONObject(strBody);
                // JsonOrderPositions turns the parsed object into OrderPosition items on the
                // callback thread; only the list update goes to the UI thread.
                List<OrderPosition> responsePositions = new JsonOrderPositions(StorageOrderPositionsActivity.this).handleResponseArray(objJson);

                runOnUiThread(() -> setPositions(responsePositions));
            } catch (JSONException e) {
                XLog.e(StorageOrderPositionsActivity.this, LogType.JSON, e);
                // A JSON error keeps the screen open with its current list and shows the exception
                // text as a toast.
                runOnUiThread(() -> Helper.showToast(StorageOrderPositionsActivity.this, Helper.getExceptionString(e)));
            }
        }
    }
}
