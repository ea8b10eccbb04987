/*
 * Shows the logged-in vehicle's tanks in a list, filled from the local tank table and refreshed
 * from the server when the last refresh is more than a day old or when the user asks for one.
 * onCreate finds the views first, then builds one shared list, an adapter over it and a click
 * listener, because each later step uses what the earlier ones set. The HTTP callback hands the
 * response JSON to JsonTanks, then on the UI thread reloads the list from the database and hides
 * the progress bar. A TanksChangedEvent, received only between onStart and onStop, triggers the
 * same reload. Tapping a tank opens TanksNewActivity with its id, and the options menu opens that
 * screen empty or starts a refresh.
 */
package ch.dornevik.xmobile.activities.tank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.TanksArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.TanksChangedEvent;
import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonTanks;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TanksListActivity extends AppCompatActivity
{
    private static final String LOG_TAG = TanksListActivity.class.getName();

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private RelativeLayout progressBarLayout;
    /**
     * The adapter keeps this exact list object, so setTanks changes its contents in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<TankModel> tanks;
    private TanksArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanks_list);

        refViews();
        initToolbar();
        initLists();
        setListAdapter();
        setListeners();

        // The database is read directly only when no refresh is due; otherwise the callback
        // reloads it once the request ends.
        if (isUpdateRequired())
        {
            sendHttpTanksRequest();
        }
        else
        {
            setTanksFromDB();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // The event bus is unregistered while the activity is stopped, so changes made meanwhile
        // are picked up here when it comes back to the front.
        setTanksFromDB();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so onEvent can touch the views only
        // while they are on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TanksChangedEvent event)
    {
        setTanksFromDB();
    }

    private void refViews()
    {
        this.toolbar = findViewById(R.id.tanks_list_toolbar);
        this.list = findViewById(R.id.tanks_list);
        this.emptyList = findViewById(R.id.tanks_list_empty);
        this.progressBarLayout = findViewById(R.id.tanks_progress);
    }

    private void initToolbar()
    {
        setSupportActionBar(this.toolbar);
    }

    private void initLists()
    {
        this.tanks = new ArrayList<>();
    }

    private void setListAdapter()
    {
        this.adapter = new TanksArrayAdapter(this, this.tanks);
        this.list.setAdapter(this.adapter);
        this.list.setEmptyView(this.emptyList);
    }

    private void setListeners()
    {
        this.list.setOnItemClickListener(new OnListItemClicked());
    }

    private boolean isUpdateRequired()
    {
        long lastUpdate = Settings.getLastUpdateTanks(this);
        // With the last refresh 25 hours ago, lastUpdate is older than now minus 24 hours, so the
        // comparison is true and a request is sent; at 23 hours it is false.
        long updateAgain = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        return lastUpdate < updateAgain;
    }

    private void setTanks(List<TankModel> tanks)
    {
        // Clearing and refilling before notifyDataSetChanged keeps the adapter's view in step with
        // its data.
        this.tanks.clear();
        this.tanks.addAll(tanks);
        this.adapter.notifyDataSetChanged();
    }

    private void setTanksFromDB()
    {
        TankTable tankTable = new TankTable(this);
        // Only tanks for the current vehicle number are loaded.
        List<TankModel> tankList = tankTable.getAll(Login.getVehicleNr());
        setTanks(tankList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.tanks_list_optionsmenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.tanks_list_optionsmenu_new:
            {
                launchTankNewActivity();
                return true;
            }
            case R.id.tanks_list_optionsmenu_refresh:
            {
                sendHttpTanksRequest();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchTankNewActivity()
    {
        launchTankNewActivity(null);
    }

    private void launchTankNewActivity(TankModel tank)
    {
        Intent intent = new Intent(this, TanksNewActivity.class);

        // The vehicle number is always passed; tankId is added only when an existing tank is
        // opened, so TanksNewActivity can tell a new tank from an edit.
        intent.putExtra("vehicleNr", Login.getVehicleNr());

        if (tank != null)
        {
            intent.putExtra("tankId", tank.getId());
        }

        startActivity(intent);
    }

    private void sendHttpTanksRequest()
    {
        // The progress bar stays visible until one of the callback paths hides it.
        setProgressBarVisibility(View.VISIBLE);

        int timeout = 120;
        TanksCallback callback = new TanksCallback(this);
        JsonTanks json = new JsonTanks(this);
        String request = json.getRequestUrl(Login.getVehicleNr());

        HttpHelper.sendRequest(request, callback, timeout, this);
    }

    private void setProgressBarVisibility(int visibility)
    {
        this.progressBarLayout.setVisibility(visibility);
    }

    public class TanksCallback implements Callback
    {
        /**
         * Stored but not read by the callback, which uses the enclosing activity instead.
         */
        private Context context;

        TanksCallback(Context context)
        {
            this.context = context;
        }

        @Override
        public void onFailure(Call call, final IOException e)
        {
            XLog.e(TanksListActivity.this, LogType.JSON, e);

            // OkHttp calls back on a background thread, so the toast and view changes are posted
            // to the UI thread. After a failed request, the tanks already in the database are
            // shown.
            runOnUiThread(() -> {
                Helper.showToast(TanksListActivity.this, R.string.refresh_failed);
                setTanksFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            try
            {
                // Reading the body can throw IOException, which is caught below together with JSON
                // errors so that the reload further down still runs.
                JSONObject jsonObject = new JSONObject(response.body().string());
                JsonTanks json = new JsonTanks(TanksListActivity.this);
                json.handleResponseArray(jsonObject, true);
            }
            catch (JSONException | IOException e)
            {
                XLog.e(TanksListActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(TanksListActivity.this, Helper.getExceptionString(e)));
            }

            // Runs after a parsed response, a JSON error or a read error, so the list is always
            // reloaded from the database and the progress bar is always hidden.
            runOnUiThread(() -> {
                setTanksFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }

    private class OnListItemClicked implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position comes from the same adapter, so the lookup matches the row that was
            // tapped.
            TankModel tank = adapter.getItem(position);

            if (tank != null)
            {
                // A tank without a server number has not been sent to the server yet
                if (tank.getNr() <= 0)
                {
                    Helper.showToast(TanksListActivity.this, R.string.please_wait_until_the_request_has_been_sent_to_the_server);
                    return;
                }

                launchTankNewActivity(tank);
            }
            else
            {
                // A null item means no tank is available at that position.
                Helper.showToast(TanksListActivity.this, R.string.not_found);
            }
        }
    }
}
