/*
 * Shows the weighings for the configured scales number, fetched from the server, and opens a
 * detail screen when an entry is tapped. Every fetch goes from sendHttpRequest to
 * WeighingsCallback, which parses the response off the UI thread and then swaps the contents of
 * the shared list that the adapter shows. Data loads on create, on restart and every five seconds
 * while the activity is resumed. On the Muellerkies project a filter bar is shown: the stored
 * filter (0 all, 1 bring, 2 get) decides which entries are kept, and the buttons show counts per
 * type. On other projects the bar is hidden and every entry is shown.
 */
package ch.dornevik.xmobile.activities.weighing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.WeighingArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonWeighings;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.weighing.models.WeighingModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeighingActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private ListView list;
	private TextView emptyList;
	private RelativeLayout progressBarLayout;

	private LinearLayout weighingFilterContainer;
	private Button weighingFilterBring;
	private Button weighingFilterGet;
	private Button weighingFilterAll;

	/**
	 * The adapter holds this same list instance, so refreshWeighings changes it in place rather
	 * than replacing it.
	 */
	private List<WeighingModel> weighings;
	private WeighingArrayAdapter adapter;
	/**
	 * Created in onResume and cancelled in onPause. A cancelled Timer cannot be reused, so each
	 * resume creates a new one.
	 */
	private Timer autoUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weighing_list);

		refViews();
		initToolbar();
		setVisibility();
		initList();
		initAdapter();
		handleFilterButtons();
		// The first load shows the progress bar. Timer polls pass false and refresh without it.
		sendHttpRequest(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		autoUpdate = new Timer();
		// Runs on the timer's own thread, so the request is posted to the UI thread. The zero
		// delay also fires one fetch as soon as the activity resumes.
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> sendHttpRequest(false));
			}
		}, 0, 5000);
	}

	@Override
	protected void onPause() {
		autoUpdate.cancel();
		super.onPause();
	}

	private void refViews() {
		toolbar = findViewById(R.id.weighing_list_toolbar);
		list = findViewById(R.id.weighing_list);
		emptyList = findViewById(R.id.weighing_list_empty);
		progressBarLayout = findViewById(R.id.weighing_progress);

		weighingFilterContainer = findViewById(R.id.weighing_filter_container);
		weighingFilterBring = findViewById(R.id.weighing_filter_bring);
		weighingFilterGet = findViewById(R.id.weighing_filter_get);
		weighingFilterAll = findViewById(R.id.weighing_filter_all);
	}

	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	private void setVisibility() {
		// The callback later reads this visibility to decide whether to filter at all.
		if(Settings.getProject(this) != Project.MUELLERKIES) {
			weighingFilterContainer.setVisibility(View.GONE);
		}
	}

	private void initList() {
		weighings = new ArrayList<>();
	}

	private void initAdapter() {
		adapter = new WeighingArrayAdapter(this, weighings);
		list.setAdapter(adapter);
		list.setEmptyView(emptyList);
		list.setOnItemClickListener(new OnItemClicked());
	}

	private void launchDetailActivity(WeighingModel weighing) {
		Intent intent = new Intent(this, WeighingDetailActivity.class);
		intent.putExtra("weighingNr", weighing.getNr());
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the activity reloads with the progress bar; the new timer from onResume
		// also fires at once.
		sendHttpRequest(true);
	}

	/**
	 * Clears and refills the list the adapter already shows, so it must run on the UI thread
	 * before the adapter is notified.
	 */
	private void refreshWeighings(List<WeighingModel> weighings) {
		this.weighings.clear();
		this.weighings.addAll(weighings);
		adapter.notifyDataSetChanged();
	}


	private void sendHttpRequest(boolean showProgressBar) {
		if(showProgressBar) {
			setProgressBarVisibility(View.VISIBLE);
		}

		int scalesNr = Settings.getScalesNr(this);
		JsonWeighings scales = new JsonWeighings(this);
		HttpHelper.sendRequest(scales.getRequestUrl(scalesNr), new WeighingsCallback(), 20, this);
	}

	/**
	 * Stores the filter code, updates the button highlight and fetches again. The filtering itself
	 * happens only when the response arrives.
	 */
	public void onFilterClicked(View view) {
		if(view.getId() == R.id.weighing_filter_bring) {
			Settings.setWeighingLastFilter(this, 1);
		} else if(view.getId()== R.id.weighing_filter_get) {
			Settings.setWeighingLastFilter(this, 2);
		} else if(view.getId() == R.id.weighing_filter_all) {
			Settings.setWeighingLastFilter(this, 0);
		}

		handleFilterButtons();
		sendHttpRequest(true);
	}


	private void handleFilterButtons() {
		// Resets all three buttons to grey, then marks the active one transparent. A stored value
		// other than 0, 1 or 2 leaves all three grey.
		weighingFilterBring.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
		weighingFilterGet.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
		weighingFilterAll.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));

		int lastFilter = Settings.getWeighingLastFilter(this);

		if(lastFilter == 1) weighingFilterBring.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		if(lastFilter == 2) weighingFilterGet.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		if(lastFilter == 0) weighingFilterAll.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
	}

	private void setProgressBarVisibility(int visibility) {
		progressBarLayout.setVisibility(visibility);
	}

	private class WeighingsCallback implements Callback {
		@Override
		public void onFailure(@NonNull Call call, @NonNull IOException e) {
			XLog.e(WeighingActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(WeighingActivity.this, R.string.refresh_failed);
				setProgressBarVisibility(View.GONE);
			});
		}

		@Override
		public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
			try {
				JSONObject baseJsonResponse = new JSONObject(Objects.requireNonNull(response.body()).string());
				JsonWeighings jsonWeighings = new JsonWeighings(WeighingActivity.this);
				final List<WeighingModel> weighings = jsonWeighings.handleResponseArray(baseJsonResponse);

                // A hidden filter bar means no filtering, so the full list is shown.
                if(weighingFilterContainer.getVisibility() == View.VISIBLE) {
                    int lastFilter = Settings.getWeighingLastFilter(WeighingActivity.this);
                    List<WeighingModel> filteredWeighings = new ArrayList<>();

                    int bringCount = 0;
                    int getCount = 0;
                    // Types are matched by lower-case substring, "bringen" first and then "holen".
                    // Entries matching neither are dropped and not counted. Example: types
                    // Bringen, Holen, Bringen with filter 2 show one entry, and the buttons read
                    // (2), (1) and (3).
                    for (WeighingModel weighing : weighings) {
                        if (weighing.getWeighingType().toLowerCase().contains("bringen")) {
                            if (lastFilter == 0 || lastFilter == 1)
                                filteredWeighings.add(weighing);

                            bringCount++;
                        } else if (weighing.getWeighingType().toLowerCase().contains("holen")) {
                            if (lastFilter == 0 || lastFilter == 2)
                                filteredWeighings.add(weighing);

                            getCount++;
                        }
                    }
                    final int finalBringCount = bringCount;
                    final int finalGetCount = getCount;
                    runOnUiThread(() -> {
                        weighingFilterBring.setText(getString(R.string.bring) + " (" + finalBringCount + ")");
                        weighingFilterGet.setText(getString(R.string.get) + " (" + finalGetCount + ")");
                        // The "all" count adds the two matched counts, so it leaves out unmatched
                        // types even though filter 0 also hides them.
                        weighingFilterAll.setText(getString(R.string.all) + " (" + (finalBringCount + finalGetCount) + ")");
                    });
                    runOnUiThread(() -> refreshWeighings(filteredWeighings));
                } else {
                    runOnUiThread(() -> refreshWeighings(weighings));
                }

			} catch (JSONException e) {
				XLog.e(WeighingActivity.this, LogType.JSON, e);
				runOnUiThread(() -> Helper.showToast(WeighingActivity.this, Helper.getExceptionString(e)));
			}
			// Hides the progress bar after both a successful parse and a JSON error. onFailure
			// hides it separately.
			runOnUiThread(() -> setProgressBarVisibility(View.GONE));
		}
	}

	private class OnItemClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
			// If the adapter has no item at that position, a toast is shown instead of the detail
			// screen.
			WeighingModel weighing = adapter.getItem(idx);
			if (weighing != null) {
				launchDetailActivity(weighing);
			} else {
				Helper.showToast(WeighingActivity.this, "Wägung konnte nicht geöffnet werden");
			}
		}
	}
}
