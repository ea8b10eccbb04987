/*
 * Lists the dispo tours that DispoTourTable reports as done, and opens DispoTourStationsActivity
 * for a tapped tour, passing its tour id. The list is loaded once in onCreate and refilled in
 * place by onRestart. onRestart runs both when the user comes back to this screen and whenever a
 * DispoTourChangedEvent arrives while the activity is between onStart and onStop. Whenever a load
 * yields no tours, a toast is shown and the activity is finished.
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
import ch.dornevik.xmobile.activities.adapters.DispoDoneArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that shows the done dispotours.
 */
public class DispoDoneActivity extends AppCompatActivity {

    private DispoDoneArrayAdapter adapter;
    /**
     * Same list object the adapter receives in onCreate; onRestart clears and refills it rather
     * than reassigning it, so the adapter only has to be told to redraw.
     */
    private List<DispoTourModel> dispoTours;

    /*
    refs
     */
    private Toolbar toolbar;
    private ListView list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_list);

        refViews();
        initToolbar();

        dispoTours = getDispoTours();
        if (dispoTours.isEmpty()) {
            Helper.showToast(this, R.string.no_done_tours_available);
            finish();
        }

        adapter = new DispoDoneArrayAdapter(this, dispoTours);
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

    private void launchTourStationsIntent(DispoTourModel dispoTour) {
        Intent intent = new Intent(this, DispoTourStationsActivity.class);
        // The stations screen receives only the tour id under the key tourId, not the model.
        intent.putExtra("tourId", dispoTour.getTourId());

        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dispoTours.clear();
        dispoTours.addAll(getDispoTours());
        adapter.notifyDataSetChanged();

        // An empty reload closes the screen the same way an empty first load does in onCreate.
        if (dispoTours.size() <= 0) {
            Helper.showToast(this, R.string.no_done_tours_available);
            finish();
        }
    }

    // ##### get data #####

    private List<DispoTourModel> getDispoTours() {
        return new DispoTourTable(this).getDoneDispoTours();
    }

    // ##### private class #####

    /*
    dispo done list listeners
     */

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            DispoTourModel selected = adapter.getItem(i);

            launchTourStationsIntent(selected);
        }
    }

    // ###########################
    // ##### event handling #####
    // #########################

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to the visible lifetime: events posted while stopped are not
        // received here, and the list catches up through onRestart when the activity is shown
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Receive {@link DispoTourChangedEvent}.
     *
     * @param e event
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoTourChangedEvent e) {
        // Reuses the onRestart reload; the handler runs on the main thread, where the adapter
        // update has to happen.
        onRestart();
    }
}
