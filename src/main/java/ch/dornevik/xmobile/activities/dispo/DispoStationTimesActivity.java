/*
 * Shows four lists of time entries for one tour station, namely load, unload, wait and pause
 * times, each read from DispoTimesTable by its TimeTypeDispo, and opens
 * DispoStationTimesEditActivity to edit a row or to add a wait or pause entry. onCreate resolves
 * the station from the "stationId" extra and builds adapters and listeners only when it exists.
 * The lists are reloaded in onResume and on every DispoTimesChangedEvent received between onStart
 * and onStop. Each list field is created once and afterwards cleared and refilled in place. Every
 * ListView is sized to the total height of its rows.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.DispoTimesArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.DispoTimesChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispoStationTimesActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private ListView loadTimesList;
    /**
     * Backing list handed to loadTimesAdapter. refreshAdapters clears and refills this same
     * instance so the adapter sees the new rows. The same holds for the other three list fields.
     */
    private List<DispoTimesModel> loadTimes;
    private DispoTimesArrayAdapter loadTimesAdapter;
    private ListView unloadTimesList;
    private List<DispoTimesModel> unloadTimes;
    private DispoTimesArrayAdapter unloadTimesAdapter;
    private ListView waitTimesList;
    /**
     * Only the wait and pause sections have an add button, so load and unload entries can only be
     * opened from existing rows.
     */
    private ImageView waitTimesAdd;
    private List<DispoTimesModel> waitTimes;
    private DispoTimesArrayAdapter waitTimesAdapter;
    private ListView pauseTimesList;
    private ImageView pauseTimesAdd;
    private List<DispoTimesModel> pauseTimes;
    private DispoTimesArrayAdapter pauseTimesAdapter;


    /**
     * The station whose times are shown, resolved from the stationId extra. Every query and every
     * launched intent reads its ids, so it must be non-null before adapters or listeners are set
     * up.
     */
    private DispoTourStationModel station;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_station_times);

        // Views must be bound first because the toolbar, adapters and listeners all use the fields
        // filled here.
        refViews();
        initToolbar();
        setStation();
        // When the station is missing, setStation has already called finish(). Returning skips
        // adapter and listener setup. Because finish() inside onCreate sends the activity straight
        // to onDestroy, onStart and onResume never run against the uninitialised lists.
        if (station == null) {
            return;
        }
        setListAdapters();
        setListeners();
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_station_times_toolbar);
        loadTimesList = findViewById(R.id.dispo_station_times_loadtimes_list);
        unloadTimesList = findViewById(R.id.dispo_station_times_unloadtimes_list);
        waitTimesList = findViewById(R.id.dispo_station_times_waittimes_list);
        waitTimesAdd = findViewById(R.id.dispo_station_times_waittimes_add);
        pauseTimesList = findViewById(R.id.dispo_station_times_pausetimes_list);
        pauseTimesAdd = findViewById(R.id.dispo_station_times_pausetimes_add);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads all four lists each time the screen returns to the front, for example after the
        // edit screen closes. Saved or deleted entries then show up even if no event was received
        // while stopped.
        refreshAdapters();
    }

    /**
     * Creates the four list fields and their adapters exactly once; refreshAdapters relies on
     * these instances already being in place.
     */
    private void setListAdapters() {
        loadTimes = getLoadTimes();
        loadTimesAdapter = new DispoTimesArrayAdapter(this, loadTimes);
        loadTimesList.setAdapter(loadTimesAdapter);
        setListViewHeight(loadTimesList, loadTimesAdapter);

        unloadTimes = getUnloadTimes();
        unloadTimesAdapter = new DispoTimesArrayAdapter(this, unloadTimes);
        unloadTimesList.setAdapter(unloadTimesAdapter);
        setListViewHeight(unloadTimesList, unloadTimesAdapter);

        waitTimes = getWaitTimes();
        waitTimesAdapter = new DispoTimesArrayAdapter(this, waitTimes);
        waitTimesList.setAdapter(waitTimesAdapter);
        setListViewHeight(waitTimesList, waitTimesAdapter);

        pauseTimes = getPauseTimes();
        pauseTimesAdapter = new DispoTimesArrayAdapter(this, pauseTimes);
        pauseTimesList.setAdapter(pauseTimesAdapter);
        setListViewHeight(pauseTimesList, pauseTimesAdapter);
    }

    /**
     * Reloads in place, because assigning new lists to the fields would leave the adapters showing
     * the old ones. Each height is recomputed because the row count may have changed.
     */
    private void refreshAdapters() {
        loadTimes.clear();
        loadTimes.addAll(getLoadTimes());
        loadTimesAdapter.notifyDataSetChanged();
        setListViewHeight(loadTimesList, loadTimesAdapter);

        unloadTimes.clear();
        unloadTimes.addAll(getUnloadTimes());
        unloadTimesAdapter.notifyDataSetChanged();
        setListViewHeight(unloadTimesList, unloadTimesAdapter);

        waitTimes.clear();
        waitTimes.addAll(getWaitTimes());
        waitTimesAdapter.notifyDataSetChanged();
        setListViewHeight(waitTimesList, waitTimesAdapter);

        pauseTimes.clear();
        pauseTimes.addAll(getPauseTimes());
        pauseTimesAdapter.notifyDataSetChanged();
        setListViewHeight(pauseTimesList, pauseTimesAdapter);
    }

    /**
     * Each getter opens a new DispoTimesTable and asks for one time type of the current station,
     * so the four lists differ only in the TimeTypeDispo passed.
     */
    private List<DispoTimesModel> getLoadTimes() {
        return new DispoTimesTable(this).getAllOfAStation(TimeTypeDispo.LOADTIME, station.getStationId());
    }

    private List<DispoTimesModel> getUnloadTimes() {
        return new DispoTimesTable(this).getAllOfAStation(TimeTypeDispo.UNLOADTIME, station.getStationId());
    }

    private List<DispoTimesModel> getWaitTimes() {
        return new DispoTimesTable(this).getAllOfAStation(TimeTypeDispo.WAITTIME, station.getStationId());
    }

    private List<DispoTimesModel> getPauseTimes() {
        return new DispoTimesTable(this).getAllOfAStation(TimeTypeDispo.PAUSETIME, station.getStationId());
    }

    // Sizes the list to the full height of its items so all entries are shown without own scrolling
    private void setListViewHeight(ListView listView, ArrayAdapter<?> adapter) {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, waitTimesList);
            // measure(0, 0) passes unspecified width and height specs, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one, clamped at zero for an empty
        // list. For example, three rows of 48 px with a 2 px divider give 144 + 2 × 2 = 148, and
        // no rows give 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
    }

    private void setStation() {
        // A missing extra yields 0, which is looked up like any other id; only a null result from
        // the table triggers the toast and finish().
        int stationId = getIntent().getIntExtra("stationId", 0);
        station = new DispoTourStationTable(this).getWithStationId(stationId);
        if (station == null) {
            Helper.showToast(this, R.string.station_not_available);
            finish();
        }
    }

    private void setListeners() {
        loadTimesList.setOnItemClickListener(new OnLoadTimesClicked());
        unloadTimesList.setOnItemClickListener(new OnUnloadTimesClicked());
        waitTimesList.setOnItemClickListener(new OnWaitTimesClicked());
        waitTimesAdd.setOnClickListener(this);
        pauseTimesList.setOnItemClickListener(new OnPauseTimesClicked());
        pauseTimesAdd.setOnClickListener(this);
    }

    private class OnLoadTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's model is read back from the list by position. The null check keeps the
            // edit screen from being opened without an id.
            DispoTimesModel times = (DispoTimesModel) loadTimesList.getItemAtPosition(position);
            if (times != null) {
                launchTimesEditActivity(TimeTypeDispo.LOADTIME, times.getId());
            }
        }
    }

    private class OnUnloadTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DispoTimesModel times = (DispoTimesModel) unloadTimesList.getItemAtPosition(position);
            if (times != null) {
                launchTimesEditActivity(TimeTypeDispo.UNLOADTIME, times.getId());
            }
        }
    }

    private class OnWaitTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DispoTimesModel times = (DispoTimesModel) waitTimesList.getItemAtPosition(position);
            if (times != null)
                launchTimesEditActivity(TimeTypeDispo.WAITTIME, times.getId());
        }
    }

    private class OnPauseTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DispoTimesModel times = (DispoTimesModel) pauseTimesList.getItemAtPosition(position);
            if (times != null) {
                launchTimesEditActivity(TimeTypeDispo.PAUSETIME, times.getId());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both add buttons share this activity as their listener, so the view id decides the time
        // type. The id 0 makes the edit screen create a new entry instead of loading one.
        switch (view.getId()) {
            case R.id.dispo_station_times_waittimes_add:
                launchTimesEditActivity(TimeTypeDispo.WAITTIME, 0);
                break;
            case R.id.dispo_station_times_pausetimes_add:
                launchTimesEditActivity(TimeTypeDispo.PAUSETIME, 0);
                break;
        }
    }

    /**
     * Tour and station ids are sent along so that a new entry can be attached to this station when
     * saved. An existing entry is loaded by timesId instead.
     */
    private void launchTimesEditActivity(TimeTypeDispo timeType, long timesId) {
        Intent intent = new Intent(this, DispoStationTimesEditActivity.class);
        intent.putExtra("timesId", timesId);
        // The type is sent as its int value and mapped back to TimeTypeDispo by the edit screen.
        intent.putExtra("timeType", timeType.getValue());
        intent.putExtra("tourId", station.getTourId());
        intent.putExtra("stationId", station.getStationId());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so change events reach the activity only
        // while it is visible. Changes made while it is stopped are picked up by onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread because the refresh touches the list views. It reuses
     * refreshAdapters to reload the lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoTimesChangedEvent event) {
        refreshAdapters();
    }
}
