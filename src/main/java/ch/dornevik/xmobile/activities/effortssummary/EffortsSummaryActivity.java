/*
 * Lists effort summaries for the logged-in vehicle on one chosen day. onCreate wires the views,
 * puts an adapter over a list owned by the activity and then calls setDate with today's date,
 * which sends the first request. Each later date choice, and the refresh menu item, sends a new
 * request with the stored day. EffortsSummaryCallback parses the reply on OkHttp's thread and
 * posts the list update and the hiding of the progress layout to the UI thread.
 */
package ch.dornevik.xmobile.activities.effortssummary;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.EffortsSummaryArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonEffortsSummary;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.models.EffortSummaryModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EffortsSummaryActivity extends AppCompatActivity {
    private static final String LOG_TAG = EffortsSummaryActivity.class.getName();

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;

    /**
     * The adapter wraps the efforts list instance itself. setEfforts therefore changes that list
     * in place and never replaces it.
     */
    private EffortsSummaryArrayAdapter adapter = null;
    private List<EffortSummaryModel> efforts = null;

    private EditText date = null;
    /**
     * Holds the chosen day in milliseconds. setDate stores it before each request, and the request
     * reads it.
     */
    private long dateMillis = 0;

    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efforts_summary_list);
        refViews();
        initToolbar();
        // The list must exist before initAdapter hands it to the adapter. setDate comes last
        // because it sends a request that uses the views and the adapter.
        initEfforts();
        initAdapter();
        setDate(Helper.getCalFromMillis(System.currentTimeMillis(), TimeZone.getDefault()));
    }

    private void refViews(){
        toolbar = (Toolbar) findViewById(R.id.efforts_summary_list_toolbar);
        list = (ListView) findViewById(R.id.efforts_summary_list);
        emptyList = (TextView) findViewById(R.id.efforts_summary_list_empty);
        date = (EditText) findViewById(R.id.orderefforts_summary_date);
        progressBarLayout = (RelativeLayout) findViewById(R.id.orderefforts_summary_progress);
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
    }

    private void initEfforts(){
        efforts = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new EffortsSummaryArrayAdapter(EffortsSummaryActivity.this, efforts);
        list.setAdapter(adapter);
        // The empty view shows whenever the list has no items, including after a failed or
        // unparsable reply.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    /**
     * Clearing and refilling keeps the instance the adapter holds. This touches the adapter and
     * views, so the callbacks call it through runOnUiThread.
     */
    private void setEfforts(List<EffortSummaryModel> efforts){
        this.efforts.clear();
        this.efforts.addAll(efforts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Its public (View) signature has the form Android requires for a layout onClick handler. The
     * id check ignores other views.
     */
    public void dateClicked(View view){
        if (view.getId() == R.id.orderefforts_summary_date) {
            // The picker always opens on today's date, not on the day already shown.
            getDatePickerDialog(Calendar.getInstance(), dateCallback).show();
        }
    }

    DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The calendar starts at now, and only year, month and day are replaced, so the time
            // of day stays the current one. monthOfYear is zero-based like Calendar.MONTH, so it
            // is passed on unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDate(calendar);
        }
    };

    private void setDate(Calendar calendar){
        // The field shows the day as day.month.year with zero padding. The request uses a separate
        // yyyy-MM-dd string built from dateMillis.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        date.setText(df.format(calendar.getTime()));
        dateMillis = calendar.getTimeInMillis();
        // Every call sends a request, including the first one from onCreate.
        sendHttpEffortsSummaryRequest();
    }

    private DatePickerDialog getDatePickerDialog(Calendar calendar, DatePickerDialog.OnDateSetListener callBack){
        return new DatePickerDialog(this, callBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.efforts_summary_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh sends the request again for the stored dateMillis without changing the date.
        switch (item.getItemId()){
            case R.id.efforts_summary_optionsmenu_refresh:
                sendHttpEffortsSummaryRequest();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendHttpEffortsSummaryRequest() {
        setProgressBarVisibility(View.VISIBLE);
        // The vehicle number comes from the login settings. The day is reformatted as yyyy-MM-dd
        // for the URL.
        int fix = Settings.getLoginVehicleFix(EffortsSummaryActivity.this);
        String dateFormated = Helper.getMillisAsFormattedString(dateMillis, "yyyy-MM-dd");

        String url = new JsonEffortsSummary(EffortsSummaryActivity.this).getRequestUrl(fix, dateFormated);
        HttpHelper.sendRequest(url, new EffortsSummaryCallback(), EffortsSummaryActivity.this);
    }

    private void setProgressBarVisibility(int visibility){
        progressBarLayout.setVisibility(visibility);
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EffortSummaryModel m = efforts.get(position);
        }
    }

    private class EffortsSummaryCallback implements Callback{
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(EffortsSummaryActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                setEfforts(new ArrayList<>());
                Helper.showToast(EffortsSummaryActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // string() reads and consumes the whole body, so it can only be called once per
                // response.
                JSONObject jsonObject = new JSONObject(response.body().string());
                List<EffortSummaryModel> efforts = new JsonEffortsSummary(EffortsSummaryActivity.this).handleResponseArray(jsonObject);

                // The parsed list is built on the network thread, and only the swap into the
                // adapter runs on the UI thread.
                runOnUiThread(() -> setEfforts(efforts));
            } catch (JSONException e) {
                XLog.e(EffortsSummaryActivity.this, LogType.JSON, e);
                runOnUiThread(() -> {
                    setEfforts(new ArrayList<>());
                    Helper.showToast(EffortsSummaryActivity.this, Helper.getExceptionString(e));
                });
            }
            // This runs after both the success and the JSON-error branch, so the progress layout
            // is hidden in either case.
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }
}
