/*
 * onCreate wires the views, builds one empty list that the adapter shares, and sends a single HTTP
 * request for the team positions. The callback runs off the UI thread: it parses the JSON into
 * PTVBuddy entries, then posts the list refill and the hiding of the progress bar to the UI
 * thread. A tap reads the entry at the row's position from that shared list and hands its parsed
 * coordinates to Navigation. Each onCreate, a recreation included, fetches the list again.
 */
package ch.dornevik.xmobile.navigation.ptv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPTVBuddies;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.navigation.ptv.models.PTVBuddy;
import ch.dornevik.xmobile.navigation.Navigation;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the last positions of the working team, fetched from the server for the app's mandator.
 * Tapping a row starts the navigation to that position.
 */
public class PTVBuddiesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private RelativeLayout progressBarLayout;

    /**
     * Both stay null until onCreate; the adapter keeps a reference to the buddies list, so the
     * field is not reassigned after initBuddies and only its contents change.
     */
    private BuddiesAdapter adapter = null;
    private List<PTVBuddy> buddies = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptv_buddies);

        // Order matters: refViews must come first because the toolbar and adapter setup use the
        // views, and initBuddies must precede initAdapter so the adapter receives the list that
        // setBuddies later refills.
        refViews();
        initToolbar();
        initBuddies();
        initAdapter();
        sendHttpRequest();
    }

    private void refViews() {
        toolbar = findViewById(R.id.ptv_buddies_toolbar);
        list = findViewById(R.id.ptv_buddies_list);
        emptyList = findViewById(R.id.ptv_buddies_list_empty);
        progressBarLayout = findViewById(R.id.ptv_buddies_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initBuddies() {
        buddies = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new BuddiesAdapter(this, buddies);
        list.setAdapter(adapter);
        // The empty view is shown while the list has no entries, including before the response
        // arrives.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    /**
     * The parameter shadows the field; this.buddies is the list the adapter shows, and
     * notifyDataSetChanged makes the ListView redraw, switching from the empty view once entries
     * arrive.
     */
    private void setBuddies(List<PTVBuddy> buddies) {
        // The adapter holds this same list object, so it is refilled in place.
        this.buddies.clear();
        this.buddies.addAll(buddies);
        adapter.notifyDataSetChanged();
    }

    /**
     * PosX is taken as longitude and PosY as latitude; Navigation passes the larger value as
     * latitude to the apps anyway. A position that is not a number is not navigated to.
     */
    private void startNavigation(PTVBuddy buddy) {
        try {
            // The comma is swapped for a dot so a decimal-comma value such as "8,54" parses as
            // 8.54; any other unparsable text lands in the catch below.
            double longitude = Double.parseDouble(buddy.getPosX().replace(",", "."));
            double latitude = Double.parseDouble(buddy.getPosY().replace(",", "."));
            new Navigation(this).startNavigation(longitude, latitude, "", "", "", "");
        } catch (NumberFormatException e) {
            Helper.showToast(this, R.string.not_found);
        }
    }

    private void sendHttpRequest() {
        // Both callbacks hide the progress bar again.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonPTVBuddies(this).getRequestUrl(Settings.getMandator(this)), new BuddiesCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes the same list the adapter draws, so the tapped row and the entry
            // match.
            startNavigation(buddies.get(position));
        }
    }

    private class BuddiesCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(PTVBuddiesActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(PTVBuddiesActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // string() reads the whole body at once; an IOException while reading it goes to
                // the second catch, not to onFailure.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                // Parsed off the UI thread; only the list update is posted to it.
                List<PTVBuddy> responseBuddies = new JsonPTVBuddies(PTVBuddiesActivity.this).handleResponseArray(jsonObject);
                runOnUiThread(() -> setBuddies(responseBuddies));
            } catch (JSONException e) {
                XLog.e(PTVBuddiesActivity.this, LogType.JSON, e);
                // Here the toast shows the exception's own text rather than the refresh-failed
                // message.
                runOnUiThread(() -> Helper.showToast(PTVBuddiesActivity.this, Helper.getExceptionString(e)));
            } catch (IOException e) {
                XLog.e(PTVBuddiesActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(PTVBuddiesActivity.this, R.string.refresh_failed));
            }

            // Posted after the branches above, so it runs on the UI thread after the queued list
            // update or toast, whether parsing succeeded or not.
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }

    /**
     * One two-line row per entry: the name, then the position as received.
     */
    private static class BuddiesAdapter extends ArrayAdapter<PTVBuddy> {

        BuddiesAdapter(Context context, List<PTVBuddy> buddies) {
            // The layout given to the superclass is not used for drawing, because getView inflates
            // simple_list_item_2 itself.
            super(context, android.R.layout.simple_list_item_2, buddies);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused as is; both texts are overwritten below, so no stale values
            // remain.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            PTVBuddy buddy = getItem(position);

            TextView name = row.findViewById(android.R.id.text1);
            TextView buddyPosition = row.findViewById(android.R.id.text2);
            name.setText(buddy != null ? buddy.getName() : "");
            // Shown unparsed, so decimal commas stay: PosX "8,54" and PosY "47,37" give "8,54,
            // 47,37".
            buddyPosition.setText(buddy != null ? buddy.getPosX() + ", " + buddy.getPosY() : "");

            return row;
        }
    }
}
