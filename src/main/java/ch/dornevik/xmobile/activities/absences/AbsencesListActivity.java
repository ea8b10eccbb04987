/*
 * Shows the absences of one person, chosen by the "personNr" int extra. Creation sends an HTTP
 * request; its callback hands the JSON to JsonAbsences.handleResponseArray and then, on success or
 * on error, reloads the list from AbsenceTable and hides the progress layout, so the list only
 * ever shows database rows. The list also reloads from the database on onRestart and on each
 * AbsencesChangedEvent received while the activity is between onStart and onStop. Tapping an
 * absence with a positive nr opens AbsencesNewActivity for it; the options menu starts a new
 * absence or repeats the request.
 */
package ch.dornevik.xmobile.activities.absences;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.AbsencesArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.AbsencesChangedEvent;
import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonAbsences;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsencesListActivity extends AppCompatActivity {

    private static final String LOG_TAG = "ch.dornevik.xmobile.activities.absences.AbsencesListActivity";

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private RelativeLayout progressBarLayout;

    private AbsencesArrayAdapter adapter;
    private List<AbsenceModel> absences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absences_list);

        refViews();
        initToolbar();
        initLists();
        setListAdapter();
        setListeners();
        sendHttpAbsencesRequest(getPersonNrFromIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are only delivered while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a stopped state reloads from the database without a new network request.
        setAbsencesFromDB(getPersonNrFromIntent());
    }

    /**
     * MAIN delivery lets the handler update the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AbsencesChangedEvent event) {
        setAbsencesFromDB(getPersonNrFromIntent());
    }

    private void refViews() {
        toolbar = findViewById(R.id.absences_list_toolbar);
        list = findViewById(R.id.absences_list);
        emptyList = findViewById(R.id.absences_list_empty);

        progressBarLayout = findViewById(R.id.absences_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private int getPersonNrFromIntent() {
        // Returns 0 when the extra is missing; that value is still used for requests and queries.
        return getIntent().getIntExtra("personNr", 0);
    }

    private void initLists() {
        absences = new ArrayList<>();
    }

    private void setListAdapter() {
        adapter = new AbsencesArrayAdapter(this, absences);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
    }

    private void setListeners() {
        list.setOnItemClickListener(new OnListItemClicked());
    }

    /**
     * Clears and refills the adapter's own list instance rather than replacing it, so
     * notifyDataSetChanged sees the new rows.
     */
    private void setAbsences(List<AbsenceModel> list) {
        absences.clear();
        absences.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void setAbsencesFromDB(int personNr) {
        setAbsences(new AbsenceTable(AbsencesListActivity.this).getAll(personNr));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.absences_list_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.absences_list_optionsmenu_new:
                launchAbsencesNewActivity();
                return true;
            case R.id.absences_list_optionsmenu_refresh:
                sendHttpAbsencesRequest(getPersonNrFromIntent());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void launchAbsencesNewActivity() {
        launchAbsencesNewActivity(null);
    }

    /**
     * With null no "absenceId" extra is added; otherwise the absence's id is passed along with the
     * person's number.
     */
    private void launchAbsencesNewActivity(AbsenceModel absence) {
        Intent intent = new Intent(this, AbsencesNewActivity.class);
        intent.putExtra("personNr", getPersonNrFromIntent());
        if (absence != null) {
            intent.putExtra("absenceId", absence.getId());
        }
        startActivity(intent);
    }

    private void sendHttpAbsencesRequest(int personNr) {
        // Shown here and hidden only by AbsencesCallback, on both its failure and response paths.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonAbsences(this, personNr).getRequestUrl(), new AbsencesCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class OnListItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AbsenceModel absence = adapter.getItem(position);

            if (absence != null) {
                // Absences with nr 0 or below are not opened; a toast asks the user to wait
                // instead.
                if (absence.getNr() <= 0) {
                    Helper.showToast(AbsencesListActivity.this, R.string.please_wait_until_the_request_has_been_sent_to_the_server);
                } else {
                    launchAbsencesNewActivity(absence);
                }
            } else {
                Helper.showToast(AbsencesListActivity.this, R.string.not_found);
            }
        }
    }

    private class AbsencesCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(AbsencesListActivity.this, LogType.JSON, e);

            // The callback runs off the main thread, so the toast and the fallback reload from the
            // database are posted to the UI thread.
            runOnUiThread(() -> {
                Helper.showToast(AbsencesListActivity.this, R.string.refresh_failed);

                setAbsencesFromDB(getPersonNrFromIntent());
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // body() is read once as a string. An IOException here propagates out of
                // onResponse after the UI update below.
                JSONObject jsonObj = new JSONObject(response.body().string());

                JsonAbsences jsonAbsences = new JsonAbsences(AbsencesListActivity.this, getPersonNrFromIntent());
                // The parsed response is handed to JsonAbsences, and the list is then read back
                // from the database.
                jsonAbsences.handleResponseArray(jsonObj, true);
            } catch (JSONException e) {
                XLog.e(AbsencesListActivity.this, LogType.JSON, e);
                // A parse error is logged and its text shown, and the finally block still reloads
                // and hides the progress layout.
                runOnUiThread(() -> Helper.showToast(AbsencesListActivity.this, Helper.getExceptionString(e)));
            } finally {
                // Runs on every exit from the try, so the progress layout is hidden even after a
                // parse error or a thrown IOException.
                runOnUiThread(() -> {
                    setAbsencesFromDB(getPersonNrFromIntent());
                    setProgressBarVisibility(View.GONE);
                });
            }
        }
    }
}
