/*
 * Looks up a tour by the "tourId" extra, lists its stations from the database and opens a tapped
 * station's details by its row id. The station list is loaded in onCreate into a list the adapter
 * keeps, and every later reload refills that same instance. A reload runs when the screen restarts
 * and on each DispoTourChangedEvent. Events arrive only between onStart and onStop, because the
 * bus registration follows those calls. Whenever the reloaded list is empty, the screen closes.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.DispoTourStationsArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the stations of the tour passed in "tourId" and opens a station's details. Opening the
 * list marks the tour as read.
 */
public class DispoTourStationsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private DispoTourStationsArrayAdapter adapter;
    private List<DispoTourStationModel> stations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_list);

        refViews();
        initToolbar();

        DispoTourModel tour = new DispoTourTable(this).getWithDispoTourId(getTourIdFromIntent());
        if (tour == null) {
            Helper.showToast(this, R.string.no_tour_available);
            finish();
            return;
        }

        setTourRead(tour);

        stations = getStations();
        // finish() only schedules the close, so the adapter is still built on the empty list and
        // the fields stay non-null.
        if (stations.isEmpty()) {
            Helper.showToast(this, R.string.no_stations_available);
            finish();
        }
        adapter = new DispoTourStationsArrayAdapter(this, stations);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_list_toolbar);
        list = findViewById(R.id.dispo_list);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private int getTourIdFromIntent() {
        // The callers put the tour's server id (tour_id), not the row id.
        return getIntent().getIntExtra("tourId", 0);
    }

    /**
     * Only a tour not yet read is written, so the unread count of the main menu drops.
     */
    private void setTourRead(DispoTourModel tour) {
        if (!tour.isRead()) {
            tour.setRead(true);
            new DispoTourTable(this).update(tour);
        }
    }

    private List<DispoTourStationModel> getStations() {
        return new DispoTourStationTable(this).getAllOfTour(getTourIdFromIntent());
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter holds the stations field itself, so the position indexes straight into
            // the loaded rows.
            DispoTourStationModel station = adapter.getItem(position);
            launchStationDetailsIntent(station);
        }
    }

    private void launchStationDetailsIntent(DispoTourStationModel station) {
        Intent intent = new Intent(this, DispoStationDetailsActivity.class);
        // DispoStationDetailsActivity reads the station's row id as a long.
        intent.putExtra(DispoStationDetailsActivity.INTENT_DISPO_STATION_ID, station.getId());
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refilled in place because the adapter keeps this instance. Assigning a new list would
        // leave the adapter showing the old rows after notifyDataSetChanged.
        stations.clear();
        stations.addAll(getStations());
        adapter.notifyDataSetChanged();
        // A tour whose stations were all removed closes the screen.
        if (stations.size() <= 0) {
            Helper.showToast(this, R.string.no_stations_available);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While stopped, the activity receives no events. Returning from the details screen passes
        // through onRestart, so the list is still reloaded then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoTourChangedEvent event) {
        // Reuses the reload and the empty check, so a change that removes the last station also
        // closes the screen.
        onRestart();
    }
}
