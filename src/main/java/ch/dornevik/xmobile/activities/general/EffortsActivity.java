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
import ch.dornevik.xmobile.activities.adapters.EffortsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.EffortOrderTypeTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.dialogs.ChoiceDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonEfforts;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists efforts for selection and returns the chosen one's id to the caller. Data comes from the
 * local database and is refreshed from the web service when it is over a day old or when the user
 * asks for it. An order type passed in the intent hides efforts that are restricted to other order
 * types.
 */
public class EffortsActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private ListView list;
	private TextView emptyList;
	private EffortsArrayAdapter adapter = null;
	private List<EffortModel> efforts = null;
	private EditText search = null;
	private RelativeLayout progressBarLayout = null;
	private FilterISS currentFilterISS = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.efforts_list);

		initViews();
		initToolbar();
		// Must run before initAdapter, which builds the adapter from this list. The list is later
		// cleared and refilled in place and never replaced.
		initEfforts();
		initAdapter();

		// initialization only here in onCreate()
		if (isUpdateRequired()) {
			// Both callback paths reload from the database and hide the progress bar, so the list
			// is filled even when the request fails.
			sendHttpEffortsRequest();
		} else {
			setEffortsFromDB();
		}

		// Attached after the first load, so a synchronous database load does not reach the watcher
		// through the setText("") in resetFilter.
		setListeners();
	}

	/**
	 * Initializes all layout views.
	 */
	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.efforts_list_toolbar);
		list = (ListView) findViewById(R.id.efforts_list);
		emptyList = (TextView) findViewById(R.id.efforts_list_empty);
		search = (EditText) findViewById(R.id.efforts_list_search);
		progressBarLayout = (RelativeLayout) findViewById(R.id.efforts_list_progress);
	}

	/**
	 * Initializes the custom toolbar.
	 */
	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	/**
	 * Initializes the efforts list.
	 */
	private void initEfforts() {
		efforts = new ArrayList<EffortModel>();
	}

	/**
	 * Initializes the adapter.
	 */
	private void initAdapter() {
		adapter = new EffortsArrayAdapter(this, efforts);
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
	 * Gets the order type from input intent.
	 *
	 * @return the order type or null if not existing.
	 */
	private String getOrderTypeFromIntent() {
		return getIntent().getStringExtra("orderType");
	}

	/**
	 * Gets the order number from input intent.
	 *
	 * @return the order number or 0 if not existing.
	 */
	private int getOrderNrFromIntent() {
		return getIntent().getIntExtra("orderNr", 0);
	}

	/**
	 * Checks if an update is required or not.
	 *
	 * @return true if update is required otherwise false.
	 */
	private boolean isUpdateRequired() {
		// Example: with now at 100,000,000 ms the threshold is 100,000,000 − 86,400,000 =
		// 13,600,000. A last update at 10,000,000 triggers a refresh, and one at 20,000,000 does
		// not.
		return (Settings.getLastUpdateEfforts(this) < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Sets the efforts and refreshes the adapter. Also calls {@link #resetFilter()}.
	 *
	 * @param res the list of efforts.
	 */
	private void setEfforts(List<EffortModel> res) {
		efforts.clear();
		efforts.addAll(res);
		adapter.notifyDataSetChanged();
		// Applies the empty search text, so new data is shown unfiltered.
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
	 * Loads all efforts from database and sets efforts in the adapter.
	 */
	private void setEffortsFromDB() {
		List<EffortModel> allEfforts = getAllEffortsFromDB();

		// remove invalid efforts
		Iterator<EffortModel> iter = allEfforts.iterator();
		while (iter.hasNext()) {
			EffortModel temp = iter.next();

			// remove if there is a specific order type for the effort set.
			if (getOrderTypeFromIntent() != null && hasEffortSpecificOrderTypes(temp) && !isOrderTypeForEffortAllowed(getOrderTypeFromIntent(), temp)) {
				iter.remove();
			} else {
				// remove efforts not matching the current ISS filter.
				if (currentFilterISS == FilterISS.ACTIVITIES && !Order.isISSActivity(temp.getGroupNr())) {
					iter.remove();
				} else if (currentFilterISS == FilterISS.HOURS && !Order.isISSHour(temp.getGroupNr())) {
					iter.remove();
				}
			}
		}

		setEfforts(allEfforts);
	}

	/**
	 * Receives all efforts from database. If the {@link Settings#getProject(Context)} is {@link Project#STIFFLER}
	 * or {@link Project#RISCH} then this method orders the list by the effort number.
	 *
	 * @return the list of all efforts.
	 */
	private List<EffortModel> getAllEffortsFromDB() {
		EffortTable table = new EffortTable(this);

		List<EffortModel> allEfforts;
		if (Settings.getProject(this) == Project.STIFFLER || Settings.getProject(this) == Project.RISCH) {
			allEfforts = table.getAll("leistungsnummer", true);
		} else {
			allEfforts = table.getAll();
		}

		return allEfforts;
	}

	/**
	 * Checks if the effort is allowed for the order type.
	 *
	 * @param orderType the order type.
	 * @param effort    the effort.
	 * @return true if effort is allowed for the order type.
	 */
	private boolean isOrderTypeForEffortAllowed(String orderType, EffortModel effort) {
		// escape quotes so the order type cannot break out of the SQL literal
		String escapedOrderType = orderType.replace("'", "''");
		// No matching row means the effort is not allowed for this order type.
		return !new EffortOrderTypeTable(this).get("auftragsart='" + escapedOrderType + "' AND leistungsnummer=" + effort.getNr()).isEmpty();
	}

	/**
	 * Checks if the effort is restricted to specific order types.
	 *
	 * @param effort the effort.
	 * @return true if there are order types stored for the effort.
	 */
	private boolean hasEffortSpecificOrderTypes(EffortModel effort) {
		// Any stored row for the effort number counts as a restriction.
		return !new EffortOrderTypeTable(this).get("leistungsnummer=" + effort.getNr()).isEmpty();
	}

	/**
	 * Sets intent result and finishes activity.
	 *
	 * @param effort the selected effort.
	 */
	private void setResultIntent(EffortModel effort) {
		Intent i = new Intent();

		i.putExtra("id", effort.getId());
		// Hands the caller's "req" extra back unchanged, or 0 if it was absent.
		i.putExtra("req", getIntent().getIntExtra("req", 0));

		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Launches dialog to filter activities/hours.
	 */
	private void launchFilterISSDialog() {
		// The listener matches the chosen label text, not its position.
		List<String> items = Arrays.asList(getString(R.string.all), getString(R.string.activities), getString(R.string.hours));
		final ChoiceDialog dialog = new ChoiceDialog(this);
		((ChoiceDialog) dialog
				.setTitle(R.string.filter)
				.setTopColorRes(R.color.primary_dark)
				.setIcon(R.drawable.ic_filter_list_white))
				.setItems(items, new OnFilterISSSelectedListener())
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.efforts_list_optionsmenu, menu);
		// The ISS filter entry is shown only for the ISS_KANAL project.
		menu.findItem(R.id.efforts_list_optionsmenu_filteriss).setVisible(Settings.getProject(this) == Project.ISS_KANAL);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.efforts_list_optionsmenu_filteriss:
				launchFilterISSDialog();
				return true;
			case R.id.efforts_list_optionsmenu_refresh:
				// The progress bar is shown before sending and hidden in the callback, so a tap
				// here does not start a second request while one is running.
				if (progressBarLayout.getVisibility() != View.VISIBLE) {
					sendHttpEffortsRequest();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends an http request to the web service to get all efforts.
	 */
	private void sendHttpEffortsRequest() {
		setProgressBarVisibility(View.VISIBLE);
		int orderNr = getOrderNrFromIntent();
		String reqUrl = new JsonEfforts(this).getRequestUrl(Settings.getMandator(this), orderNr);
		HttpHelper.sendRequest(reqUrl, new EffortsCallback(), 120, this);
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
	 * A null currentFilterISS means no ISS filter.
	 */
	private enum FilterISS {
		ACTIVITIES, HOURS
	}

	/**
	 * OkHttp calls these methods off the main thread, so every view update is posted with
	 * runOnUiThread.
	 */
	private class EffortsCallback implements Callback {
		@Override
		public void onFailure(Call call, IOException e) {
			XLog.e(EffortsActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(EffortsActivity.this, R.string.refresh_failed);
				setEffortsFromDB();
				setProgressBarVisibility(View.GONE);
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				// Throws NullPointerException if the response has no body.
				JSONObject o = new JSONObject(Objects.requireNonNull(response.body()).string());
				new JsonEfforts(EffortsActivity.this).
						handleResponseArray(o, true);
			} catch (JSONException e) {
				XLog.e(EffortsActivity.this, LogType.JSON, e);
				runOnUiThread(() -> Helper.showToast(EffortsActivity.this, Helper.getExceptionString(e)));
			} finally {
				// Reached after a successful parse and after any error alike. The screen is
				// refilled from the database, not from the response object.
				runOnUiThread(() -> {
					setEffortsFromDB();
					setProgressBarVisibility(View.GONE);
				});
			}
		}
	}

	private class OnItemClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EffortModel effort = adapter.getItem(position);
			// A null item throws here instead of returning a result.
			setResultIntent(Objects.requireNonNull(effort));
		}
	}

	private class SearchTextChanged implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Resets the adapter's source to the full efforts list before each filter run, so each
			// search covers all loaded efforts.
			adapter.values = efforts;
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class OnFilterISSSelectedListener implements ChoiceDialog.OnItemSelectedListener<String> {

		@Override
		public void onItemSelected(int pos, String item) {
			// Any other label, including "all", clears the ISS filter. The reload that follows
			// also empties the search field through resetFilter.
			if (item.equals(getString(R.string.activities))) {
				currentFilterISS = FilterISS.ACTIVITIES;
			} else if (item.equals(getString(R.string.hours))) {
				currentFilterISS = FilterISS.HOURS;
			} else {
				currentFilterISS = null;
			}

			setEffortsFromDB();
		}
	}
}
