/*
 * Shows the positions of one purchase order in a list filled from a server response; the order is
 * named by the "purchase" string extra. onCreate rejects a missing or empty extra with a toast and
 * closes the activity. Otherwise it creates an empty positions list, binds the adapter to that
 * same list and sends the request. The OkHttp callback parses the JSON on a background thread and
 * passes the parsed positions to the UI thread, where setPositions replaces the list contents in
 * place and notifies the adapter. A failed request closes the activity, while a JSON parse error
 * only shows its message.
 */
package ch.dornevik.xmobile.activities.storage;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.StoragePurchasePositionsArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPurchasePositions;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.storage.models.PurchasePosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StoragePurchasePositionsActivity extends AppCompatActivity {

    private static final String LOG_TAG = StoragePurchasePositionsActivity.class.getName();

    private TextView emptyList;
    private ListView list;
    private Toolbar toolbar;
    private StoragePurchasePositionsArrayAdapter adapter = null;

    /**
     * Shared with the adapter, which was built on this same instance, so it is only ever filled in
     * place and never reassigned after initPositions.
     */
    List<PurchasePosition> positions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_purchase_positions);

        refViews();
        initToolbar();

        // validateIntentData is true when the extra is absent or empty; the early return keeps the
        // adapter and request from being set up for an activity that is already finishing.
        if (validateIntentData()) {
            Helper.showToast(this, R.string.purchaseorder_not_found);
            finish();
            return;
        }

        // Order matters: the list must exist before the adapter wraps it, and the adapter must
        // exist before a response can reach setPositions.
        initPositions();
        initAdapter();
        sendHttpRequest();
    }

    private void refViews()
    {
        toolbar = findViewById(R.id.storage_purchase_positions_toolbar);
        list = findViewById(R.id.storage_purchase_positions_list);
        emptyList = findViewById(R.id.storage_purchase_positions_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private String getPurchaseNrFromIntent()
    {
        return getIntent().getStringExtra("purchase");
    }

    private boolean validateIntentData()
    {
        return getPurchaseNrFromIntent() == null || getPurchaseNrFromIntent().isEmpty();
    }

    private void initPositions()
    {
        positions = new ArrayList<>();
    }

    private void initAdapter()
    {
        adapter = new StoragePurchasePositionsArrayAdapter(this, positions);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
    }

    /**
     * Must run on the UI thread because it changes the adapter's backing list and notifies it;
     * clearing first means an empty result leaves the list empty and shows the empty-list view.
     */
    private void setPositions(List<PurchasePosition> p)
    {
        positions.clear();
        positions.addAll(p);
        adapter.notifyDataSetChanged();
    }

    private void sendHttpRequest()
    {
        JsonPurchasePositions json = new JsonPurchasePositions(this);
        String requestUrl = json.getRequestUrl(getPurchaseNrFromIntent());

        HttpHelper.sendRequest(requestUrl, new PositionsCallback(), this);
    }

    private class PositionsCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp calls this on a worker thread, so the toast and finish are posted to the UI
            // thread.
            XLog.e(StoragePurchasePositionsActivity.this, LogType.JSON, e);

            runOnUiThread(() -> {
                Helper.showToast(StoragePurchasePositionsActivity.this, R.string.no_positions_available);
                finish();
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // Reading the body as a string consumes it; a body that is not a JSON object lands
                // in the JSONException branch, which keeps the activity open and only shows the
                // error text.
                JSONObject o = new JSONObject(response.body().string());
                JsonPurchasePositions json = new JsonPurchasePositions(StoragePurchasePositionsActivity.this);
                List<PurchasePosition> positions = json.handleResponseArray(o);

                runOnUiThread(() -> setPositions(positions));
            } catch (JSONException e) {
                XLog.e(StoragePurchasePositionsActivity.this, LogType.JSON, e);

                runOnUiThread(() -> Helper.showToast(StoragePurchasePositionsActivity.this, Helper.getExceptionString(e)));
            }
        }
    }
}
