/*
 * Lists locally stored dumps with a search box and returns the tapped dump's id, plus the "req"
 * value the caller started it with, as the activity result. On creation it asks the server for
 * dumps if the stored last-update time is more than a day old, and otherwise reads DumpTable.
 * After every server reply or failure, the list is refilled from DumpTable on the main thread. The
 * table is read directly on the main thread in setDumpsFromDB, with no background task. The single
 * dumps list is shared with the adapter and the search watcher, and it is refilled in place.
 */
package ch.dornevik.xmobile.activities.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.DumpsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonDumps;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DumpsActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private DumpsArrayAdapter adapter = null;
    private List<DumpModel> dumps = null;
    private ListView list;
    private TextView emptyList;
    private EditText search = null;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dumps_list);
        initViews();
        initToolbar();
        initDumps();
        initAdapter();

        // Example: a last update 30 hours ago is earlier than now minus 24 hours, so a request
        // goes out; a last update 10 hours ago loads the table directly. Both paths leave the list
        // filled from DumpTable.
        if ( isUpdateRequired() ) sendHttpDumpsRequest();
        else setDumpsFromDB();

        // When the table was loaded directly above, the setText call in resetFilter ran before
        // this watcher existed.
        setListeners();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        setDumpsFromDB();
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.dumps_list_toolbar);
        list = findViewById(R.id.dumps_list);
        emptyList = findViewById(R.id.dumps_list_empty);
        search = findViewById(R.id.dumps_list_search);
        progressBarLayout = findViewById(R.id.dumps_list_progress);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private void initDumps()
    {
        dumps = new ArrayList<>();
    }

    private void initAdapter()
    {
        adapter = new DumpsArrayAdapter(this, dumps);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setListeners()
    {
        search.addTextChangedListener(new SearchTextChanged());
    }

    private boolean isUpdateRequired()
    {
        return Settings.getLastUpdateDumps(this) < ( System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) );
    }

    /**
     * Refills the shared list in place instead of replacing it, keeping the reference that the
     * adapter and the search watcher use. It then clears any search so every dump shows.
     */
    private void setDumps(List<DumpModel> dumps)
    {
        this.dumps.clear();
        this.dumps.addAll(dumps);
        adapter.notifyDataSetChanged();
        resetFilter();
    }

    private void resetFilter()
    {
        search.setText("");
        adapter.getFilter().filter("");
    }

    private void setDumpsFromDB()
    {
        setDumps(new DumpTable(this).getAll());
    }

    private void setResultIntent(DumpModel dump)
    {
        Intent result = new Intent();
        result.putExtra("id", dump.getId());
        // Echoes the "req" extra from the starting intent, defaulting to 0 when it is absent, so a
        // caller that opens this screen for different purposes can tell which one the result
        // answers.
        result.putExtra("req", getIntent().getIntExtra("req", 0));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.dumps_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if ( item.getItemId() == R.id.dumps_optionsmenu_refresh )
        {
            // A visible overlay means a request is still running, so the tap is ignored but still
            // reported as handled.
            if ( progressBarLayout.getVisibility() != View.VISIBLE ) sendHttpDumpsRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendHttpDumpsRequest()
    {
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonDumps(this).getRequestUrl(), new DumpsCallback(), 120, this);
    }

    private void setProgressBarVisibility(int state)
    {
        progressBarLayout.setVisibility(state);
    }

    private class OnItemClicked implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            DumpModel dump = adapter.getItem(position);
            // requireNonNull throws a NullPointerException at once if the adapter returns no item
            // for the position, rather than failing inside setResultIntent.
            setResultIntent(Objects.requireNonNull(dump));
        }
    }

    private class SearchTextChanged implements TextWatcher
    {
        public void afterTextChanged(Editable s)
        {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Points the adapter's values field back at the full shared list before each filter
            // run.
            adapter.values = dumps;
            adapter.getFilter().filter(s);
        }
    }

    private class DumpsCallback implements Callback
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            XLog.e(DumpsActivity.this, LogType.JSON, e);

            DumpsActivity.this.runOnUiThread(() ->
            {
                Helper.showToast(DumpsActivity.this, R.string.refresh_failed);
                // After a failure the cached dumps are shown. setDumpsFromDB never touches the
                // overlay, so the hide that follows is what ends the busy state.
                setDumpsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException
        {
            try
            {
                JSONObject json = new JSONObject(response.body().string());
                // The parsed reply goes to JsonDumps with the flag true; the list itself is filled
                // from the table afterwards.
                new JsonDumps(DumpsActivity.this).handleResponseArray(json, true);
            }
            catch ( JSONException e )
            {
                XLog.e(DumpsActivity.this, LogType.JSON, e);
                DumpsActivity.this.runOnUiThread(() -> Helper.showToast(DumpsActivity.this, Helper.getExceptionString(e)));
            }
            catch ( IOException e )
            {
                XLog.e(DumpsActivity.this, LogType.JSON, e);
                // A failure while reading the body gets the generic refresh-failed message, while
                // malformed JSON shows the exception text.
                DumpsActivity.this.runOnUiThread(() -> Helper.showToast(DumpsActivity.this, R.string.refresh_failed));
            }

            // Runs after success and after either caught error, so the table contents are shown
            // and the overlay is hidden in every case that reaches here.
            DumpsActivity.this.runOnUiThread(() ->
            {
                setDumpsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
