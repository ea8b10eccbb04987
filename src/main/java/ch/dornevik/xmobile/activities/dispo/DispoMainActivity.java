/*
 * Entry menu of the dispo module with two fixed rows, to-do tours and done tours, each opening its
 * own activity. onCreate also starts a background thread that deletes done tours whose time is
 * before today's local midnight. The activity is registered with EventBus between onStart and
 * onStop, so a DispoTourChangedEvent refreshes the list only while it is visible.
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
import ch.dornevik.xmobile.activities.adapters.DispoMainArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.module.dispo.DispoTour;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispoMainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView list;
    private DispoMainArrayAdapter adapter;

    /**
     * Row labels loaded in setResources; the click listener compares the clicked row against them,
     * so they must be set before the adapter is built.
     */
    public String todo;
    public String done;
    private int iconTodo;
    private int iconDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_list);

        setViews();
        initToolbar();
        setResources();

        // Labels and icons pair by index: row 0 is to-do, row 1 is done.
        String[] orders = new String[] {
                todo,
                done
        };

        int[] icons = new int[] {
                iconTodo,
                iconDone
        };

        adapter = new DispoMainArrayAdapter(this, orders, icons);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());

        deleteOldTours();
    }

    private void setViews() {
        toolbar = findViewById(R.id.dispo_list_toolbar);
        list = findViewById(R.id.dispo_list);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    private void setResources() {
        todo = getString(R.string.todo_tours);
        done = getString(R.string.done_tours);
        iconTodo = R.drawable.order_todo;
        iconDone = R.drawable.order_done;
    }

    private void launchActiveDispoTourIntent(DispoTourModel model) {
        // Opens the stations of one tour, passing its id under "tourId".
        Intent intent = new Intent(this, DispoTourStationsActivity.class);
        intent.putExtra("tourId", model.getTourId());
        startActivity(intent);
    }

    private void launchTodoDispoTourIntent() {
        Intent intent = new Intent(this, DispoTodoActivity.class);
        startActivity(intent);
    }

    private void launchDoneDispoTourIntent() {
        Intent intent = new Intent(this, DispoDoneActivity.class);
        startActivity(intent);
    }

    // deletes done tours from before today
    Runnable deleteOldToursThread = () -> {
        DispoTourTable dispoTourTable = new DispoTourTable(DispoMainActivity.this);
        for (DispoTourModel model : dispoTourTable.getDoneDispoTours()) {
            // Compared with the start of today in milliseconds, recomputed per tour. Example: at
            // 15:00 a done tour at 09:00 today is kept, while one at 23:00 yesterday falls before
            // midnight and is deleted.
            if (model.getTime() >= getTodayMidnightMillis()) continue;

            DispoTour.deleteTour(DispoMainActivity.this, model);
        }
    };

    private void deleteOldTours() {
        // Runs on a plain thread so the database and file work stays off the main thread.
        new Thread(deleteOldToursThread).start();
    }

    private long getTodayMidnightMillis() {
        // Uses the device's default time zone, so midnight is local midnight.
        Calendar today = Calendar.getInstance();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTimeInMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, which runs before super.onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, where the adapter may be notified. The adapter is notified
     * directly to refresh the list, as onResume does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoTourChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    private class OnItemClicked implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // Rows are told apart by their label text; a label matching neither opens nothing.
            String action = adapter.getItem(position);

            if (action.equals(todo)) {
                launchTodoDispoTourIntent();
            }
            if (action.equals(done)) {
                launchDoneDispoTourIntent();
            }
        }
    }
}
