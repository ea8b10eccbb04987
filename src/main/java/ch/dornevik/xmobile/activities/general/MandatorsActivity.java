package ch.dornevik.xmobile.activities.general;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.MandatorsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.MandatorTable;
import ch.dornevik.xmobile.databasehandler.model.MandatorModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonMandators;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists mandators for selection and returns the chosen one's id as the result. Data comes from the
 * local database and is refreshed from the web service when it is over a day old or on request.
 */
public class MandatorsActivity extends AppCompatActivity {

	private static final String LOG_TAG = MandatorsActivity.class.getName();

	private Toolbar toolbar;
	private ListView list;
	private TextView emptyList;
	private MandatorsArrayAdapter adapter = null;
	private List<MandatorModel> mandators = null;
	private EditText search = null;
	private RelativeLayout progressBarLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mandators_list);

		initViews();
		initToolbar();
		initMandators();
		initAdapter();

		// On the HTTP path the list is filled only when the callback reloads from the database.
		if (isUpdateRequired()) {
			sendHttpMandatorsRequest();
		} else {
			setMandatorsFromDB();
		}

		// Attached after the first load, so a synchronous database load does not fire the watcher
		// through resetFilter.
		setListeners();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads the database whenever the activity comes back from being stopped. This also
		// empties the search field.
		setMandatorsFromDB();
	}

	/**
	 * Initializes all layout views.
	 */
	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.mandators_list_toolbar);
		list = (ListView) findViewById(R.id.mandators_list);
		emptyList = (TextView) findViewById(R.id.mandators_list_empty);
		search = (EditText) findViewById(R.id.mandators_list_search);
		progressBarLayout = (RelativeLayout) findViewById(R.id.mandators_list_progress);
	}

	/**
	 * Initializes the custom toolbar.
	 */
	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	/**
	 * Initializes the mandators list.
	 */
	private void initMandators() {
		mandators = new ArrayList<MandatorModel>();
	}

	/**
	 * Initializes the adapter.
	 */
	private void initAdapter() {
		adapter = new MandatorsArrayAdapter(this, mandators);
		list.setAdapter(adapter);
		list.setEmptyView(emptyList);
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(new OnItemClicked());
	}

	/**
	 * Sets the listener of this activity.
	 */
	private void setListeners() {
		search.addTextChangedListener(new SearchTextChanged());
	}

	/**
	 * Checks if an update is required or not.
	 *
	 * @return true if update is required otherwise false.
	 */
	private boolean isUpdateRequired() {
		// Example: 100,000,000 ms minus one day (86,400,000) gives 13,600,000. A last update at
		// 10,000,000 is older than that, so a refresh is made.
		return (Settings.getLastUpdateMandators(this) < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Sets the mandators and refreshes the adapter. Also calls {@link #resetFilter()}.
	 *
	 * @param res the list of mandators.
	 */
	private void setMandators(List<MandatorModel> res) {
		mandators.clear();
		mandators.addAll(res);
		adapter.notifyDataSetChanged();
		// Applies the empty search text so the refreshed list is shown unfiltered.
		resetFilter();
	}

	/**
	 * Resets the filter of the list and sets the edit text to empty.
	 */
	private void resetFilter() {
		search.setText("");
		adapter.getFilter().filter(search.getText().toString());
	}

	/**
	 * Loads all mandators from database and sets mandators in the adapter.
	 */
	private void setMandatorsFromDB() {
		MandatorTable tbl = new MandatorTable(this);
		List<MandatorModel> temp = tbl.getAll();

		setMandators(temp);
	}

	/**
	 * Sets intent result and finishes activity.
	 *
	 * @param mandator the selected mandator.
	 */
	private void setResultIntent(MandatorModel mandator) {
		Intent i = new Intent();

		i.putExtra("id", mandator.getId());
		// Only the id is returned; no "req" extra is passed back.
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mandators_optionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mandators_optionsmenu_refresh:
				// Ignored while the progress bar is visible, which lasts from sending until the
				// callback hides it.
				if (progressBarLayout.getVisibility() != View.VISIBLE) {
					sendHttpMandatorsRequest();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends an http request to the web service to get all mandators.
	 */
	private void sendHttpMandatorsRequest() {
		setProgressBarVisibility(View.VISIBLE);
		String reqUrl = new JsonMandators(this).getRequestUrl();
		HttpHelper.sendRequest(reqUrl, new MandatorsCallback(), this);
	}

	/**
	 * Sets visibility of the progress bar layout with specific visibility.
	 *
	 * @param visibility the view visibility.
	 */
	private void setProgressBarVisibility(int visibility) {
		progressBarLayout.setVisibility(visibility);
	}

	/**
	 * OkHttp invokes these off the main thread, so view updates go through runOnUiThread.
	 */
	private class MandatorsCallback implements Callback {
		@Override
		public void onFailure(Call call, IOException e) {
			XLog.e(MandatorsActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(MandatorsActivity.this, R.string.refresh_failed);
				setMandatorsFromDB();
				setProgressBarVisibility(View.GONE);
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				JSONObject o = new JSONObject(response.body().string());
				new JsonMandators(MandatorsActivity.this).
						handleResponseArray(o, true);
			} catch (JSONException | IOException e) {
				XLog.e(MandatorsActivity.this, LogType.JSON, e);
				runOnUiThread(() -> Helper.showToast(MandatorsActivity.this, Helper.getExceptionString(e)));
			}

			// Runs after a successful parse and after a JSON or read error alike, so the bar is
			// hidden and the database contents are shown either way.
			runOnUiThread(() -> {
				setMandatorsFromDB();
				setProgressBarVisibility(View.GONE);
			});
		}
	}

	private class OnItemClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MandatorModel mandator = adapter.getItem(position);
			setResultIntent(mandator);
		}
	}

	private class SearchTextChanged implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Resets the adapter's source to the full mandator list before filtering, so each
			// search starts from all entries.
			adapter.values = mandators;
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
