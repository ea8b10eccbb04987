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
import ch.dornevik.xmobile.activities.adapters.MaterialTypesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonMaterialTypes;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists material types for selection and returns the chosen id together with the caller's "req"
 * extra. Data is refreshed from the web service when the stored data is older than one day or on
 * request.
 */
public class MaterialTypesActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private ListView list;
	private TextView emptyList;
	private MaterialTypesArrayAdapter adapter = null;
	private List<MaterialTypeModel> materialTypes = null;
	private EditText search = null;
	private RelativeLayout progressBarLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.materialtypes_list);

		refViews();
		initToolbar();
		initMaterialTypes();
		// Needs materialTypes to exist first. The list is refilled in place later and never
		// replaced.
		initAdapter();

		if (isUpdateRequired()) {
			sendHttpMaterialTypesRequest();
		} else {
			setMaterialTypesFromDB();
		}

		// Attached after the first load, so filling the list does not trigger a search.
		setListeners();
	}

	/**
	 * References the views.
	 */
	private void refViews() {
		toolbar = (Toolbar) findViewById(R.id.materialtypes_toolbar);
		list = (ListView) findViewById(R.id.materialtypes_list);
		emptyList = (TextView) findViewById(R.id.materialtypes_list_empty);
		search = (EditText) findViewById(R.id.materialtypes_list_search);
		progressBarLayout = (RelativeLayout) findViewById(R.id.materialtypes_progress);
	}

	/**
	 * Initializes the custom toolbar.
	 */
	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	/**
	 * Initializes the material types list.
	 */
	private void initMaterialTypes() {
		materialTypes = new ArrayList<MaterialTypeModel>();
	}

	/**
	 * Initializes the adapter.
	 */
	private void initAdapter() {
		adapter = new MaterialTypesArrayAdapter(this, materialTypes);
		list.setAdapter(adapter);
		list.setEmptyView(emptyList);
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
		// Example: with now at 100,000,000 ms the threshold is 100,000,000 − 86,400,000 =
		// 13,600,000. A last update at 10,000,000 forces a refresh.
		return (Settings.getLastUpdateMaterialTypes(this) < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Sets the material types and refreshes the adapter.
	 *
	 * @param res the list of material types.
	 */
	private void setMaterialTypes(List<MaterialTypeModel> res) {
		materialTypes.clear();
		materialTypes.addAll(res);
		// Text already typed in the search field is reapplied to the reloaded list.
		adapter.notifyDataSetChanged();
		adapter.values = materialTypes;
		adapter.getFilter().filter(search.getText());
	}

	/**
	 * Loads all material types from database and sets material types in the adapter.
	 */
	private void setMaterialTypesFromDB() {
		MaterialTypeTable tbl = new MaterialTypeTable(this);
		List<MaterialTypeModel> temp = tbl.getAll();

		setMaterialTypes(temp);
	}

	/**
	 * Sets intent result and finishes activity.
	 *
	 * @param materialType the selected material type.
	 */
	private void setResultIntent(MaterialTypeModel materialType) {
		Intent i = new Intent();

		i.putExtra("id", materialType.getId());
		// Hands the caller's "req" extra back unchanged, or 0 if it was absent.
		i.putExtra("req", getIntent().getIntExtra("req", 0));

		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.materialtypes_optionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.materialtypes_optionsmenu_refresh:
				// Skipped while the progress bar is visible, so no second request starts while one
				// is shown as running.
				if (progressBarLayout.getVisibility() != View.VISIBLE) {
					sendHttpMaterialTypesRequest();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends an http request to the web service to get all material types.
	 */
	private void sendHttpMaterialTypesRequest() {
		setProgressBarVisibility(View.VISIBLE);
		String reqUrl = new JsonMaterialTypes(this).getRequestUrl();
		HttpHelper.sendRequest(reqUrl, new MaterialTypesCallback(), this);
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
	 * Called off the main thread by OkHttp, so all view changes go through runOnUiThread.
	 */
	private class MaterialTypesCallback implements Callback {
		@Override
		public void onFailure(Call call, IOException e) {
			XLog.e(MaterialTypesActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(MaterialTypesActivity.this, R.string.refresh_failed);
				setMaterialTypesFromDB();
				setProgressBarVisibility(View.GONE);
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				// Throws NullPointerException if the response has no body.
				JSONObject o = new JSONObject(Objects.requireNonNull(response.body()).string());
				new JsonMaterialTypes(MaterialTypesActivity.this).
						handleResponseArray(o, true);
			} catch (JSONException | IOException e) {
				XLog.e(MaterialTypesActivity.this, LogType.JSON, e);
				runOnUiThread(() -> Helper.showToast(MaterialTypesActivity.this, Helper.getExceptionString(e)));
			}

			// Reached after success and after a JSON or read error alike, so the bar is hidden and
			// the stored data is shown.
			runOnUiThread(() -> {
				setMaterialTypesFromDB();
				setProgressBarVisibility(View.GONE);
			});
		}
	}

	private class OnItemClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MaterialTypeModel materialType = adapter.getItem(position);
			// A null item throws here instead of returning a result.
			setResultIntent(Objects.requireNonNull(materialType));
		}
	}

	private class SearchTextChanged implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Points the adapter at the full list before each filter run, so the search never
			// narrows an earlier result.
			adapter.values = materialTypes;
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
