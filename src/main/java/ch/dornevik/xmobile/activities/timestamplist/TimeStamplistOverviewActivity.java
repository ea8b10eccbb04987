/*
 * Shows one person's time-recording data in three sections: a list of stamps, hours grouped under
 * expandable headers, and balances (attendance, overtime, vacation). onCreate binds the views and
 * hides balance rows according to the settings and the project. It then creates the backing
 * collections once, gives them to the adapters, and starts three independent HTTP requests for the
 * person number taken from the intent. Each okhttp callback reads and parses its response off the
 * UI thread, then posts its UI changes through runOnUiThread. The refresh menu item sends the same
 * three requests again, and each request shows its own progress bar until its callback finishes.
 */
package ch.dornevik.xmobile.activities.timestamplist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.TimerecordingsStampsArrayAdapter;
import ch.dornevik.xmobile.activities.adapters.TimerecordingsTimesListAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonTimerecordingBalances;
import ch.dornevik.xmobile.json.packages.JsonTimerecordingHours;
import ch.dornevik.xmobile.json.packages.JsonTimerecordingStamps;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsBalancesModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursChildModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursHeaderModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsStampModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeStamplistOverviewActivity extends AppCompatActivity {
    private static final String LOG_TAG = TimeStamplistOverviewActivity.class.getName();

    private Toolbar toolbar;

    private RelativeLayout balancesWrapper = null;
    private RelativeLayout balancesOvertimeWrapper = null;
    private RelativeLayout balancesVacationWrapper = null;
    private RelativeLayout balancesVacationGrossWrapper = null;
    private TextView balancesAttendanceState = null;
    private TextView balancesOvertime = null;
    private TextView balancesVacation = null;
    private TextView balancesVacationGross = null;
    private ProgressBar progressBalances = null;
    private ProgressBar progressTimes = null;
    private ProgressBar progressStamps = null;
    private TextView stampsListEmpty = null;
    private TextView timesListEmpty = null;
    private TimerecordingsTimesListAdapter timesListAdapter = null;
    private ExpandableListView timesListView = null;
    private TimerecordingsStampsArrayAdapter stampsListAdapter = null;
    private ListView stampsListView = null;
    /**
     * The two adapters are built over these three collections in setListAdapter. The refresh
     * methods therefore change the contents in place and never reassign the fields, then call
     * notifyDataSetChanged on the adapter that was given them.
     */
    private List<TimerecordingsHoursHeaderModel> headers = null;
    private HashMap<TimerecordingsHoursHeaderModel, List<TimerecordingsHoursChildModel>> items = null;
    private List<TimerecordingsStampModel> stamps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_stemplist_overview);

        refViews();
        initToolbar();

        setVisibility();
        bindEmptyViewsToList();

        // The order matters. initLists must run before setListAdapter, or the adapters would be
        // built over null collections. Both adapters must exist before the requests go out,
        // because every successful callback ends by calling notifyDataSetChanged or writing to the
        // balance views.
        initLists();
        initValues();
        setListAdapter();
        sendHttpRequests(getPersonNrFromIntent());
    }

    private void refViews() {
        toolbar = findViewById(R.id.timerecordings_list_toolbar);

        balancesWrapper = findViewById(R.id.timerecordings_list_balances_wrapper);
        balancesOvertimeWrapper = findViewById(R.id.timerecordings_list_overtime_wrapper);
        balancesVacationWrapper = findViewById(R.id.timerecordings_list_vacation_wrapper);
        balancesVacationGrossWrapper = findViewById(R.id.timerecordings_list_vacation_gross_wrapper);
        balancesAttendanceState = findViewById(R.id.timerecordings_list_attendance_state);
        balancesOvertime = findViewById(R.id.timerecordings_list_overtime);
        balancesVacation = findViewById(R.id.timerecordings_list_vacation);
        balancesVacationGross = findViewById(R.id.timerecordings_list_vacation_gross);
        timesListView = findViewById(R.id.timerecordings_list_times);
        stampsListView = findViewById(R.id.timerecordings_list_stamps);
        progressBalances = findViewById(R.id.timerecordings_list_balances_progress);
        progressTimes = findViewById(R.id.timerecordings_list_times_progress);
        progressStamps = findViewById(R.id.timerecordings_list_stamps_progress);
        stampsListEmpty = findViewById(R.id.timerecordings_list_stamps_empty);
        timesListEmpty = findViewById(R.id.timerecordings_list_times_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * The outer wrapper is hidden only when both overtime and vacation are turned off. The gross
     * vacation row is hidden when vacation is off or when the project is not CAMION. Example:
     * overtime on, vacation off keeps the wrapper and the overtime row, and removes both vacation
     * rows.
     */
    private void setVisibility() {
        if(!Settings.isTimerecordingBalanceOvertimeVisible(this) && !Settings.isTimerecordingBalanceVacationVisible(this))
            balancesWrapper.setVisibility(View.GONE);
        if(!Settings.isTimerecordingBalanceOvertimeVisible(this))
            balancesOvertimeWrapper.setVisibility(View.GONE);
        if(!Settings.isTimerecordingBalanceVacationVisible(this)) {
            balancesVacationWrapper.setVisibility(View.GONE);
            balancesVacationGrossWrapper.setVisibility(View.GONE);
        }
        if(Settings.getProject(this) != Project.CAMION)
            balancesVacationGrossWrapper.setVisibility(View.GONE);
    }

    /**
     * ListView shows these views in place of the list whenever the adapter holds no rows. The
     * lists start empty, so these texts are visible until the first successful response fills
     * them.
     */
    private void bindEmptyViewsToList() {
        stampsListView.setEmptyView(stampsListEmpty);
        timesListView.setEmptyView(timesListEmpty);
    }

    private int getPersonNrFromIntent() {
        // Falls back to 0 when the intent carries no personNr extra, and the requests are then
        // sent for person 0.
        return getIntent().getIntExtra("personNr", 0);
    }

    /**
     * The balance texts start blank and stay blank until BalancesCallback delivers values, or for
     * good if that request fails.
     */
    private void initValues() {
        balancesAttendanceState.setText("");
        balancesOvertime.setText("");
        balancesVacation.setText("");
        balancesVacationGross.setText("");
    }

    private void initLists() {
        headers = new ArrayList<>();
        items = new HashMap<>();
        stamps = new ArrayList<>();
    }

    private void setListAdapter() {
        timesListAdapter = new TimerecordingsTimesListAdapter(this, headers, items);
        timesListView.setAdapter(timesListAdapter);

        stampsListAdapter = new TimerecordingsStampsArrayAdapter(this, stamps);
        stampsListView.setAdapter(stampsListAdapter);
    }

    /**
     * Must run on the UI thread; the callbacks post it through runOnUiThread. The list is cleared
     * first, so the new response replaces earlier rows instead of adding to them.
     */
    private void refreshStamps(List<TimerecordingsStampModel> stampsNew) {
        stamps.clear();
        stamps.addAll(stampsNew);
        stampsListAdapter.notifyDataSetChanged();
    }

    /**
     * Headers and the header-to-children map are replaced together, so the expandable list never
     * sees headers from one response alongside children from another.
     */
    private void refreshTimes(List<TimerecordingsHoursHeaderModel> headersNew, HashMap<TimerecordingsHoursHeaderModel, List<TimerecordingsHoursChildModel>> itemsNew) {
        headers.clear();
        items.clear();
        headers.addAll(headersNew);
        items.putAll(itemsNew);
        timesListAdapter.notifyDataSetChanged();
    }

    //events
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timerecordings_list_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.timerecordings_list_optionsmenu_refresh) {
            // The refresh item reads the person number from the same intent again, so it always
            // reloads the person the activity was opened for.
            sendHttpRequests(getPersonNrFromIntent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //network actions
    private void sendHttpRequests(int personNr) {
        sendHttpStampsRequest(personNr);
        sendHttpTimesRequest(personNr);
        sendHttpBalancesRequest(personNr);
    }

    private void sendHttpStampsRequest(int personNr) {
        progressStamps.setVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonTimerecordingStamps(this).getRequestUrl(personNr), new StampsCallback(), this);
    }

    private void sendHttpTimesRequest(int personNr) {
        progressTimes.setVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonTimerecordingHours(this).getRequestUrl(personNr), new TimesCallback(), this);
    }

    private void sendHttpBalancesRequest(int personNr) {
        progressBalances.setVisibility(View.VISIBLE);
        // Unlike the other two requests, the balances request uses the HttpHelper.sendRequest
        // overload that takes an extra integer argument.
        HttpHelper.sendRequest(new JsonTimerecordingBalances(this).getRequestUrl(personNr), new BalancesCallback(), 20, this);
    }

    //Callback
    private class TimesCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(TimeStamplistOverviewActivity.this, LogType.JSON, e);
            TimeStamplistOverviewActivity.this.runOnUiThread(() -> {
                Helper.showToast(TimeStamplistOverviewActivity.this, R.string.refresh_failed);
                progressTimes.setVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The whole body is read into a string here. A read error is thrown as IOException
                // and lands in the catch below with the JSON errors.
                JSONObject result = new JSONObject(response.body().string());

                List<TimerecordingsHoursModel> times = new JsonTimerecordingHours(TimeStamplistOverviewActivity.this).handleResponseArray(result);
                List<TimerecordingsHoursHeaderModel> headersNew = new ArrayList<>();
                HashMap<TimerecordingsHoursHeaderModel, List<TimerecordingsHoursChildModel>> itemsNew = new HashMap<>();
                // Each hours model gives one header and its child rows. Because the children go
                // into a HashMap keyed by header, a header equal to an earlier one replaces that
                // entry's children, while headersNew still lists both headers.
                for(TimerecordingsHoursModel tmp : times) {
                    headersNew.add(tmp.getHeader());
                    itemsNew.put(tmp.getHeader(), tmp.getChilds());
                }
                // The new collections are built entirely on the callback thread and handed over in
                // one posted step, so the adapter's data only changes on the UI thread.
                TimeStamplistOverviewActivity.this.runOnUiThread(() -> refreshTimes(headersNew, itemsNew));
            } catch (JSONException | IOException e) {
                XLog.e(TimeStamplistOverviewActivity.this, LogType.JSON, e);
                TimeStamplistOverviewActivity.this.runOnUiThread(() -> Helper.showToast(TimeStamplistOverviewActivity.this, Helper.getExceptionString(e)));
            }
            // Reached after success, a JSONException or a read error, so the spinner is hidden in
            // every case. Existing rows stay on screen when parsing or reading fails.
            TimeStamplistOverviewActivity.this.runOnUiThread(() -> progressTimes.setVisibility(View.GONE));
        }
    }

    private class StampsCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(TimeStamplistOverviewActivity.this, LogType.JSON, e);
            TimeStamplistOverviewActivity.this.runOnUiThread(() -> {
                Helper.showToast(TimeStamplistOverviewActivity.this, R.string.refresh_failed);
                progressStamps.setVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject result = new JSONObject(response.body().string());

                // This local list hides the stamps field. The lambda passes the freshly parsed
                // list to refreshStamps, which copies it into the field's list.
                List<TimerecordingsStampModel> stamps = new JsonTimerecordingStamps(TimeStamplistOverviewActivity.this).handleResponseArray(result);
                TimeStamplistOverviewActivity.this.runOnUiThread(() -> refreshStamps(stamps));
            } catch (JSONException | IOException e) {
                XLog.e(TimeStamplistOverviewActivity.this, LogType.JSON, e);
                TimeStamplistOverviewActivity.this.runOnUiThread(() -> Helper.showToast(TimeStamplistOverviewActivity.this, Helper.getExceptionString(e)));
            }
            // As in TimesCallback, the spinner is hidden after success and after a caught error
            // alike.
            TimeStamplistOverviewActivity.this.runOnUiThread(() -> progressStamps.setVisibility(View.GONE));
        }
    }

    private class BalancesCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(TimeStamplistOverviewActivity.this, LogType.JSON, e);
            TimeStamplistOverviewActivity.this.runOnUiThread(() -> {
                Helper.showToast(TimeStamplistOverviewActivity.this, R.string.refresh_failed);
                progressBalances.setVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject result = new JSONObject(response.body().string());

                TimerecordingsBalancesModel balances = new JsonTimerecordingBalances(TimeStamplistOverviewActivity.this).handleResponseObject(result);
                // The model is parsed on the callback thread, but setBalanceValues touches views,
                // so it is posted to the UI thread.
                TimeStamplistOverviewActivity.this.runOnUiThread(() -> setBalanceValues(balances));
            } catch (JSONException | IOException e) {
                XLog.e(TimeStamplistOverviewActivity.this, LogType.JSON, e);
                TimeStamplistOverviewActivity.this.runOnUiThread(() -> Helper.showToast(TimeStamplistOverviewActivity.this, Helper.getExceptionString(e)));
            }
            TimeStamplistOverviewActivity.this.runOnUiThread(() -> progressBalances.setVisibility(View.GONE));
        }

        private void setBalanceValues(TimerecordingsBalancesModel balances) {
            // Only ABSENT and ATTENDANT set a text and a colour. Any other state blanks the text
            // and leaves whatever colour an earlier call set.
            switch(balances.getAttendanceState()) {
                case ABSENT:
                    balancesAttendanceState.setText(R.string.absent);
                    balancesAttendanceState.setTextColor(getResources().getColor(R.color.disconnected));
                    break;
                case ATTENDANT:
                    balancesAttendanceState.setText(R.string.present);
                    balancesAttendanceState.setTextColor(getResources().getColor(R.color.connected));
                    break;
                default:
                    balancesAttendanceState.setText("");
                    break;
            }
            // Zero overtime counts as a positive balance and gets the same colour as a surplus.
            if(balances.getOvertimeMin() >= 0)
                balancesOvertime.setTextColor(getResources().getColor(R.color.connected));
            else
                balancesOvertime.setTextColor(getResources().getColor(R.color.disconnected));
            // The sign is added separately and each part is made positive, because integer
            // division loses the sign for small values. Examples: -125 gives "-" plus abs(-2)=2
            // and abs(-5)=5, so "-2:05h". -30 gives 0 and 30, so "-0:30h". 125 gives "2:05h".
            balancesOvertime.setText(new StringBuilder().append(String.format("%s%d:%02d", (balances.getOvertimeMin() < 0 ? "-" : ""), Math.abs(balances.getOvertimeMin() / 60), Math.abs(balances.getOvertimeMin() % 60))).append("h").toString());

            // When the flag is set, planned days are subtracted from both the net and the gross
            // balance. Example: today 20, taken 5, planned 3 shows 12 days. The gross figure uses
            // the gross today and taken values minus the same planned days.
            if(balances.isShowVacationMinusPlanned()) {
                balancesVacation.setText(Helper.floatToString(balances.getVacationDaysToday() - balances.getVacationDaysTaken() - balances.getVacationDaysPlanned(), 2) + " " + getString(R.string.days));
                balancesVacationGross.setText(Helper.floatToString(balances.getVacationDaysTodayGross() - balances.getVacationDaysTakenGross() - balances.getVacationDaysPlanned(), 2) + " " + getString(R.string.days));
            } else {
                // Without the flag, the net balance excludes planned days and shows them in a
                // bracketed note only when more than zero are planned. With today 20, taken 5 and
                // planned 3, this shows 15 days followed by the planned 3 days. The gross text
                // never gets that note.
                balancesVacation.setText(Helper.floatToString(balances.getVacationDaysToday() - balances.getVacationDaysTaken(), 2) + " " + getString(R.string.days));
                if(balances.getVacationDaysPlanned() > 0)
                    balancesVacation.append(" (" + getString(R.string.planned) + ": " + Helper.floatToString(balances.getVacationDaysPlanned(), 2) + " " + getString(R.string.days) + ")");
                balancesVacationGross.setText(Helper.floatToString(balances.getVacationDaysTodayGross() - balances.getVacationDaysTakenGross(), 2) + " " + getString(R.string.days));
            }
        }
    }
}
