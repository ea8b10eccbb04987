/*
 * Lists the to-do tours returned by DispoTourTable and opens DispoTourStationsActivity with the
 * tapped tour's tourId. The screen clears notification 5 when created and when restarted. It shows
 * a toast and finishes whenever the list is empty. onRestart reloads the list in place. A
 * DispoTourChangedEvent received between onStart and onStop runs the same reload by calling
 * onRestart.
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
import ch.dornevik.xmobile.activities.adapters.DispoTodoArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.notifications.Notifications;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispoTodoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private DispoTodoArrayAdapter adapter;
    private List<DispoTourModel> dispoTours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_list);

        refViews();
        initToolbar();
        // Notification 5 is removed each time this list is shown, both here and in onRestart.
        Notifications.removeNotification(this, 5);
        dispoTours = getDispoTours();
        // finish() does not end onCreate, so the adapter and click listener below are still
        // attached to the empty list.
        if (dispoTours.isEmpty()) {
            Helper.showToast(this, R.string.no_todo_tours_available);
            finish();
        }
        adapter = new DispoTodoArrayAdapter(this, dispoTours);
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

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DispoTourModel dispoTour = adapter.getItem(position);
            launchTourStationsIntent(dispoTour);
        }
    }

    private void launchTourStationsIntent(DispoTourModel dispoTour) {
        Intent intent = new Intent(this, DispoTourStationsActivity.class);
        intent.putExtra("tourId", dispoTour.getTourId());
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Notifications.removeNotification(this, 5);
        // Refills the same list instance the adapter holds, then closes the screen if no tours are
        // left.
        dispoTours.clear();
        dispoTours.addAll(getDispoTours());
        adapter.notifyDataSetChanged();
        if (dispoTours.size() <= 0) {
            Helper.showToast(this, R.string.no_todo_tours_available);
            finish();
        }
    }

    private List<DispoTourModel> getDispoTours() {
        return new DispoTourTable(this).getTodoDispoTours();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoTourChangedEvent event) {
        // Reuses onRestart to reload the list, clear the notification and run the empty check when
        // a tour change is posted.
        onRestart();
    }
}
