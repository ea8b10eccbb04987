/*
 * Shows a searchable list of skips and returns the tapped skip's id and number to the calling
 * screen as the activity result. Intent extras decide two things: which server URL is requested
 * and which stored rows are listed. On creation the screen reads the local skip table, unless the
 * table is empty. A restart, a menu refresh or an empty table starts a server request, and its
 * callback reloads from the table, so the list shown is always read from the database. The
 * progress bar's visibility also marks a request in flight, which blocks a second refresh.
 */
package ch.dornevik.xmobile.activities.general;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import ch.dornevik.xmobile.activities.adapters.SkipsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.SkipTable;
import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonSkips;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.SkipType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class SkipsActivity extends AppCompatActivity {

    private final static String LOG_TAG = SkipsActivity.class.getName();

    private SkipsArrayAdapter adapter = null;

    private Toolbar toolbar;
    /**
     * The same list object is handed to the adapter in initAdapter, so setSkips refills it in
     * place. Assigning a new list to this field afterwards would leave the adapter showing the old
     * one.
     */
    private List<SkipModel> skips = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skips_list);

        initViews();
        initToolbar();
        // initSkips must run before initAdapter, which passes the list to the adapter.
        // checkFiltering must run before the record count below, so the count is taken after any
        // filtered clear of the table.
        initSkips();
        initAdapter();
        checkFiltering();

        // An empty table forces a server fetch; otherwise the stored rows are shown at once
        // without a request.
        if(new SkipTable(this).countRecords() <= 0) {
            sendHttpSkipsRequest();
        } else {
            setSkipsFromDB();
        }

        // Registered after the first load, so on the database path the search reset done inside
        // setSkips happens before the watcher exists.
        setListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Unlike onCreate, returning to the screen always refetches, no matter how many rows are
        // stored.
        sendHttpSkipsRequest();
    }

    private void initViews() {
        this.toolbar = findViewById(R.id.skips_list_toolbar);
        this.list = findViewById(R.id.skips_list);
        this.emptyList = findViewById(R.id.skips_list_empty);
        this.search = findViewById(R.id.skips_list_search);
        this.progressBarLayout = findViewById(R.id.skips_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private int getSkipIdFromIntent() {
        Intent intent = getIntent();
        return intent.getIntExtra("skipId", 0);
    }

    private int getLoadIdFromIntent() {
        Intent intent = getIntent();
        return intent.getIntExtra("loadId", 0);
    }

    private int getConstructionAreaIdFromIntent() {
        Intent intent = getIntent();
        return intent.getIntExtra("constructionAreaId", 0);
    }

    private boolean isShowInterimStorageFromIntent() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("interimStorage", false);
    }

    private boolean isSkipTypeNormalmulde() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("normalmulde", false);
    }

    private boolean isSkipTypeMassenmulde() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("massenmulde", false);
    }

    private boolean isSkipTypeMuldennummer() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("muldennummer", false);
    }

    private void initSkips() {
        skips = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new SkipsArrayAdapter(this, skips);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new OnItemClicked());
    }

    /**
     * Any server-side filter (load, construction area or interim storage) empties the skip table
     * first. Rows from an earlier fetch with a different filter, or none, are then not listed next
     * to the filtered result.
     */
    private void checkFiltering() {
        if(getLoadIdFromIntent() > 0 || getConstructionAreaIdFromIntent() > 0 || isShowInterimStorageFromIntent()) {
            new SkipTable(SkipsActivity.this).deleteAll();
        }
    }

    private void setListeners() {
        search.addTextChangedListener(new SearchTextChanged());
    }

    /**
     * Clears and refills the shared list rather than replacing it, then empties the search box and
     * filter so the new rows appear unfiltered.
     */
    private void setSkips(List<SkipModel> skipsList) {
        skips.clear();
        skips.addAll(skipsList);
        adapter.notifyDataSetChanged();
        resetFilter();
    }

    private void resetFilter() {
        search.setText("");
        adapter.getFilter().filter("");
    }

    private void setSkipsFromDB() {
        // A positive skipId takes precedence over the type flags: only MULDENNUMMER skips linked
        // to that id as their massenmulde are listed.
        if(getSkipIdFromIntent() > 0) {
            setSkips(new SkipTable(this).getAllWithTypeAndMassenmuldeId(SkipType.MULDENNUMMER, getSkipIdFromIntent()));
        } else {
            List<SkipType> skipTypes = new ArrayList<>();
            if(isSkipTypeMuldennummer()) {
                skipTypes.add(SkipType.MULDENNUMMER);
            }
            if(isSkipTypeNormalmulde()) {
                skipTypes.add(SkipType.NORMALMULDE);
            }
            if(isSkipTypeMassenmulde()) {
                skipTypes.add(SkipType.MASSENMULDE);
            }

            // With no type flag set the whole table is listed. Each set flag adds its type, so
            // normalmulde and massenmulde both true lists those two types together.
            if(skipTypes.isEmpty()) {
                setSkips(new SkipTable(this).getAll());
            } else {
                setSkips(new SkipTable(this).getAllWithSkipTypes(skipTypes));
            }
        }
    }

    /**
     * Returns the id under "id" and the number under "nr" with RESULT_OK, then closes the screen.
     */
    private void setResultIntent(SkipModel skipModel) {
        Intent intent = new Intent();
        intent.putExtra("id", skipModel.getId());
        intent.putExtra("nr", skipModel.getNr());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.skips_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.skips_optionsmenu_refresh) {
            // A visible progress bar means a request is already running, so the tap is consumed
            // without sending another.
            if(progressBarLayout.getVisibility() != View.VISIBLE) {
                sendHttpSkipsRequest();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendHttpSkipsRequest() {
        setProgressBarVisibility(View.VISIBLE);
        // The URL branches are checked in the order load, construction area, interim storage,
        // falling back to the unfiltered URL. For example, loadId 5 with constructionAreaId 7
        // requests the storage URL for load 5 and the intent's skipId; the construction area is
        // ignored.
        String requestUrl = new JsonSkips(this).getRequestUrl();
        if(getLoadIdFromIntent() > 0) {
            requestUrl = new JsonSkips(this).getRequestUrlAllFromStorage(getLoadIdFromIntent(), getSkipIdFromIntent());
        } else if(getConstructionAreaIdFromIntent() > 0) {
            requestUrl = new JsonSkips(this).getRequestUrlAllFromConstructionArea(getConstructionAreaIdFromIntent(), getSkipIdFromIntent());
        } else if(isShowInterimStorageFromIntent()) {
            requestUrl = new JsonSkips(this).getRequestUrlAllFromInterimStorage();
        }

        HttpHelper.sendRequest(requestUrl, new SkipsCallback(), 120, this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class SearchTextChanged implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Points the adapter back at the full shared list before each filter run, so every
            // search starts from all loaded skips.
            adapter.values = skips;
            adapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's model is looked up through the adapter and returned to the caller
            // at once.
            SkipModel skipModel = adapter.getItem(position);
            setResultIntent(skipModel);
        }
    }

    private class SkipsCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // A network failure leaves the table unchanged, so the stored rows are shown again
            // after the toast.
            XLog.e(SkipsActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(SkipsActivity.this, R.string.refresh_failed);
                setSkipsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // Parsing and handing the result to JsonSkips happen on the callback's thread;
                // only toasts and view changes are posted to the main thread.
                JSONObject jsonObject = new JSONObject(response.body().string());
                new JsonSkips(SkipsActivity.this).handleResponseArray(jsonObject, true);
            } catch(JSONException e) {
                XLog.e(SkipsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(SkipsActivity.this, Helper.getExceptionString(e)));
            } catch(IOException e) {
                // A read error gets the generic refresh-failed message, while a JSON error shows
                // the exception text.
                XLog.e(SkipsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(SkipsActivity.this, R.string.refresh_failed));
            }

            // This runs after a parse or read error too, so the progress bar is always hidden and
            // the table contents are shown.
            runOnUiThread(() -> {
                setSkipsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
