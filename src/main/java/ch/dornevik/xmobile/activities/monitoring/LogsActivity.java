/*
 * Shows stored log entries in a list that can be filtered by log type and by search text, and that
 * grows live as new entries arrive. A background task reads entries from LogTable and, on the main
 * thread, replaces the shared logs list, notifies the adapter, scrolls to the last entry and
 * clears the search. While the activity is started, LogModel events from EventBus are appended
 * when they pass the type filter. A floating button appears when the last row is out of view and
 * scrolls back down; auto-scroll on new entries happens only while that button is hidden.
 */
package ch.dornevik.xmobile.activities.monitoring;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.LogsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.LogTable;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.dialogs.ChoiceDialog;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogsActivity extends AppCompatActivity {
    private static final String LOG_TAG = "ch.dornevik.xmobile.activities.monitoring.LogsActivity";

    private LogsArrayAdapter adapter = null;
    private Toolbar toolbar = null;
    private ListView list;
    private TextView emptyList;
    private FloatingActionButton scrollDownButton;
    /**
     * Owned by the activity and handed to the adapter once; it is only changed on the main thread,
     * either by onEvent or by onPostExecute of the loader.
     */
    private List<LogModel> logs = null;
    /**
     * Type filter chosen in the dialog; null or empty means every type is shown.
     */
    private List<LogType> filter = null;
    private EditText search = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logs_list);

        initViews();
        initToolbar();
        // Must run before initAdapter, since the adapter is built around the logs list created
        // here.
        initCustomers();
        initAdapter();
        setListeners();

        // Loading is asynchronous, so the list starts empty and is filled once the task completes.
        setLogsFromDB();

        // The load task scrolls to the last entry, so the button starts hidden; the scroll
        // listener shows it once the user moves away from the end.
        setVisibility();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setLogsFromDB();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing only between onStart and onStop means entries logged while the screen is
        // stopped are not appended live; they arrive with the next database reload in onRestart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    private void setVisibility() {
        // everytime call this activity the last item is visible, so the button to scroll down is not needed
        scrollDownButton.hide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogModel log) {
        // An entry is appended when no type filter is set, or when its type is one of the selected
        // ones.
        if(filter == null || filter.isEmpty() || filter.contains(log.getLogType())) {
            logs.add(log);
            adapter.notifyDataSetChanged();
            // New entries pull the view down only while the scroll-down button is GONE, which the
            // scroll listener arranges by hiding it whenever the last row is visible.
            if(scrollDownButton.getVisibility() == View.GONE) {
                scrollListViewToBottom();
            }
        }
    }

    private void scrollListViewToBottom() {
        list.setSelection(adapter.getCount() - 1);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.logs_list_toolbar);
        list = (ListView)findViewById(R.id.logs_list);
        emptyList = (TextView)findViewById(R.id.logs_list_empty);
        scrollDownButton = (FloatingActionButton) findViewById(R.id.logs_list_scroll_down);
        search = findViewById(R.id.logs_list_search);
    }
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initCustomers() {
        logs = new ArrayList<LogModel>();
    }
    private void initAdapter() {
        adapter = new LogsArrayAdapter(this, this.logs);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        // Enables the ListView's built-in text filtering for the list.
        list.setTextFilterEnabled(true);
    }
    private void setListeners() {
        list.setOnScrollListener(new ListViewScrolled());
        search.addTextChangedListener(new SearchTextChanged());
        scrollDownButton.setOnClickListener(new ButtonClicked());
    }

    private void resetFilter() {
        // Setting the text also fires SearchTextChanged, so the adapter filter runs with empty
        // text through the watcher as well as through the direct call below.
        search.setText("");
        adapter.getFilter().filter("");
    }
    private void clearLog() {
        //clear file and in app list
        XLog.delete(this);
        // Reloads with no type argument, so the list is refetched with all types.
        this.setLogsFromDB();
    }
    private void setLogsFromDB() {
        // Passing null makes the loader fetch every log type; onRestart and clearLog use this
        // form.
        setLogsFromDB(null);
    }
    private void setLogsFromDB(List<LogType> filter) {
        // load data from db asynchronized
        new LoadCustomersFromDBAsync(filter).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logs_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.logs_optionsmenu_filter:
                showFilterDialog();
                break;
            case R.id.logs_optionsmenu_clear:
                clearLog();
                break;
            case R.id.logs_optionsmenu_mode:
                // Toggles the adapter's advancedMode flag; notifying redraws the visible rows with
                // the new setting.
                adapter.advancedMode = !adapter.advancedMode;
                adapter.notifyDataSetChanged();
                break;
            default:
                // Unhandled items such as home go to the superclass; handled ones return true
                // below.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void showFilterDialog() {
        ChoiceDialog dialog = new ChoiceDialog(this);
        ((ChoiceDialog) dialog
                .setTopColorRes(R.color.accent)
                .setTitle(R.string.filter)
                .setIcon(R.drawable.ic_filter_list_black))
                .setItemsMultiChoice(Arrays.asList(LogType.values()), getFilterSelectionStates(),
                        (items, selected) -> {
                            // The selection is stored for onEvent and for preselecting the next
                            // dialog, and the list is reloaded with only those types.
                            filter = selected;
                            setLogsFromDB(filter);
                        })
                .setConfirmButtonText(R.string.ok)
                .show();
    }
    private boolean[] getFilterSelectionStates() {
        LogType[] logTypes = LogType.values();
        boolean[] result = new boolean[logTypes.length];
        for(int i = 0; i < logTypes.length; i++) {
            // Index i matches the order of LogType.values(), the same order as the item list given
            // to the dialog; a null filter leaves every box unchecked.
            result[i] = filter != null && filter.contains(logTypes[i]);
        }
        return result;
    }

    private class ButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            scrollListViewToBottom();
        }
    }
    private class ListViewScrolled implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            //nothing needed here
        }
        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // The framework passes first visible position, visible count and total count; for
            // example 10 plus 5 equals 15 rows means the last row is in view and the button hides,
            // while 9 plus 5 shows it.
            if (i + i1 == i2) {
                //dont show anymore, we are at the end
                LogsActivity.this.scrollDownButton.hide();
            } else {
                //show because we are not at the end
                LogsActivity.this.scrollDownButton.show();
            }
        }
    }
    private class SearchTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //nothing needed here
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Points the adapter's values field at the full logs list before every filter run, so
            // each search starts from all loaded entries.
            adapter.values = logs;
            adapter.getFilter().filter(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //nothing needed here
        }
    }
    /**
     * Reads entries on a background thread into its own list and hands them over in onPostExecute,
     * so the shared logs list is only touched on the main thread.
     */
    private class LoadCustomersFromDBAsync extends AsyncTask<Void, Integer, Void> {
        private List<LogType> logTypes;
        private final List<LogModel> loaded = new ArrayList<LogModel>();

        public LoadCustomersFromDBAsync(List<LogType> logTypes) {
            this.logTypes = logTypes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A non-empty type list restricts the query to those types; null or empty loads every
            // entry.
            if(logTypes != null && !logTypes.isEmpty()) {
                loaded.addAll(new LogTable(LogsActivity.this).getAll(this.logTypes));
            } else {
                loaded.addAll(new LogTable(LogsActivity.this).getAll());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Replaces the contents in place so the adapter keeps the same list object.
            logs.clear();
            logs.addAll(loaded);
            adapter.notifyDataSetChanged();
            scrollListViewToBottom();
            // Any search text is cleared after each reload, so a fresh load always starts
            // unfiltered by text.
            resetFilter();
        }
    }
}
