/*
 * Shows a list of expense types for the user to pick from and returns the chosen type's number,
 * name and valuation to the caller as the activity result. On creation it binds an adapter to a
 * list the activity owns, then requests the types from the server. On success and on failure
 * alike, the list is reloaded from the local ExpenseTypeTable on the UI thread and the progress
 * overlay is hidden. The refresh menu entry sends the same request again.
 */
package ch.dornevik.xmobile.activities.expenses;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import ch.dornevik.xmobile.activities.adapters.ExpenseTypesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.ExpenseTypeTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonExpenseTypes;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseTypesActivity extends AppCompatActivity {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ExpenseTypesActivity.class.getName();

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private RelativeLayout progressBarLayout;

    private ExpenseTypesArrayAdapter adapter = null;
    /**
     * The adapter wraps this exact list object, so it must only be changed in place (see
     * setExpenseTypes); assigning a new list would leave the adapter showing the old one.
     */
    private List<ExpenseTypeModel> expenseTypes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_types_list);

        // Order matters: views must be found before the toolbar and adapter use them, the list
        // must exist before the adapter wraps it, and the request comes last because it shows the
        // progress layout.
        initViews();
        initToolbar();
        initExpenseTypes();
        initAdapter();
        sendHttpRequest();
    }

    private void initViews() {
        toolbar = findViewById(R.id.expense_types_toolbar);
        list = findViewById(R.id.expense_types_list);
        emptyList = findViewById(R.id.expense_types_list_empty);
        progressBarLayout = findViewById(R.id.expense_types_list_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initExpenseTypes() {
        expenseTypes = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new ExpenseTypesArrayAdapter(this, expenseTypes);
        list.setAdapter(adapter);
        // The empty view is shown while the list has no entries, for example before the first load
        // has finished.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setExpenseTypes(List<ExpenseTypeModel> expenseTypes) {
        // Clear and addAll keep the list instance the adapter holds, so notifyDataSetChanged is
        // enough to redraw it.
        this.expenseTypes.clear();
        this.expenseTypes.addAll(expenseTypes);
        adapter.notifyDataSetChanged();
    }

    private void setExpenseTypesFromDB() {
        setExpenseTypes(new ExpenseTypeTable(this).getAll());
    }

    /**
     * The caller reads the selection from the extras "Nr", "Name" and "Valuation"; finish closes
     * the picker right after the result is set.
     */
    private void setResultIntent(ExpenseTypeModel expenseTypeModel) {
        Intent intent = new Intent();
        intent.putExtra("Nr", expenseTypeModel.getNr());
        intent.putExtra("Name", expenseTypeModel.getName());
        intent.putExtra("Valuation", expenseTypeModel.getValuation());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expense_types_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.expense_types_optionsmenu_refresh) {
            sendHttpRequest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendHttpRequest() {
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonExpenseTypes(this).getRequestUrl(), new ExpenseTypesCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes straight into expenseTypes, which is valid because the adapter
            // shows that same list in the same order.
            ExpenseTypeModel selectedExpenseType = expenseTypes.get(position);
            setResultIntent(selectedExpenseType);
        }
    }

    private class ExpenseTypesCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(ExpenseTypesActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(ExpenseTypesActivity.this, R.string.refresh_failed);
                setExpenseTypesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // A parse or read error is caught below and reported as a toast, and control still
                // falls through to the reload.
                JSONObject jsonObject = new JSONObject(response.body().string());

                JsonExpenseTypes jsonExpenseTypes = new JsonExpenseTypes(ExpenseTypesActivity.this);
                jsonExpenseTypes.handleResponseArray(jsonObject, true);
            } catch (JSONException | IOException e) {
                XLog.e(ExpenseTypesActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(ExpenseTypesActivity.this, Helper.getExceptionString(e)));
            }

            // Runs after success and after a caught error, so the list always reflects the
            // database and the progress overlay is always hidden.
            runOnUiThread(() -> {
                setExpenseTypesFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
