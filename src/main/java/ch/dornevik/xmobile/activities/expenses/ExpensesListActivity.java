/*
 * Shows one person's expenses, chosen by the "personNr" intent extra, grouped by day in an
 * expandable list. A server request starts on every resume, on every ExpensesChangedEvent and from
 * the refresh menu item. Its callback passes the JSON to JsonExpenses and then rebuilds the list
 * from ExpenseTable on the UI thread. The rebuild runs after a successful response, a parse error
 * or a network failure alike. So the list always shows what the local table holds. Tapping an
 * expense opens ExpensesNewActivity for it, and the options menu opens that screen for a new
 * expense.
 */
package ch.dornevik.xmobile.activities.expenses;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.ExpensesListAdapter;
import ch.dornevik.xmobile.broadcasts.events.ExpensesChangedEvent;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonExpenses;
import ch.dornevik.xmobile.module.expense.models.ExpensesHeaderModel;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesListActivity extends AppCompatActivity {

    private RelativeLayout progressBar;
    private Toolbar toolbar;

    private ExpensesListAdapter listAdapter;
    private ExpandableListView listView;
    /**
     * The same list and map instances are passed to the adapter, so refreshList has to change them
     * in place.
     */
    private List<ExpensesHeaderModel> headers;
    /**
     * Keyed by the header objects themselves, so each group's children are found through the very
     * header instance stored in headers.
     */
    private HashMap<ExpensesHeaderModel, List<ExpenseModel>> items;

    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_list);

        refViews();
        initToolbar();
        bindEmptyViewsToList();
        initLists();
        setListAdapter();
        setListeners();

        // A person whose expenses flag is off gets a toast, and the screen is closed right after
        // creation.
        if (!isExpensesAllowed()) {
            Helper.showToast(ExpensesListActivity.this, R.string.expenses_for_this_person_not_set);
            finish();
        }
    }

    private boolean isExpensesAllowed() {
        PersonModel person = new PersonTable(ExpensesListActivity.this)
                .get(getPersonNrFromIntent());
        // A person number with no PersonTable row, for example the default 0, is not blocked:
        // expenses then count as allowed.
        if (person != null) {
            return person.isExpenses();
        } else
            return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //register for events
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        //unregister for events
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();

        sendHttpRequest(getPersonNrFromIntent());
    }

    /**
     * Runs on the main thread and reuses onResume, so a change event repeats the server request
     * for the current person.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExpensesChangedEvent event) {
        this.onResume();
    }

    private void refViews() {
        toolbar = findViewById(R.id.expenses_list_toolbar);
        listView = findViewById(R.id.expenses_list);
        progressBar = findViewById(R.id.expenses_list_progress);
        empty = findViewById(R.id.expenses_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void bindEmptyViewsToList() {
        listView.setEmptyView(empty);
    }


    private int getPersonNrFromIntent() {
        return getIntent().getIntExtra("personNr", 0);
    }

    private void initLists() {
        headers = new ArrayList<>();
        items = new HashMap<>();
    }

    private void setListAdapter() {
        listAdapter = new ExpensesListAdapter(this, headers, items);
        listView.setAdapter(listAdapter);
    }

    private void setListeners() {
        listView.setOnChildClickListener(new OnChildClicked());
    }

    private class OnChildClicked implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition,
                                    long l) {

            ExpenseModel expense = (ExpenseModel) listAdapter.getChild(groupPosition, childPosition);
            launchExpenseNewActivity(expense);

            // Returning false leaves the click unconsumed, so the list's default handling still
            // runs.
            return false;
        }
    }

    private void launchExpenseNewActivity(ExpenseModel expense) {

        // Only expenses with a positive number can be opened; an expense with number 0 or less
        // gets the expense_not_sent_yet toast.
        if ((expense != null) && (expense.getNr() > 0)) {
            Intent intent = new Intent(this, ExpensesNewActivity.class);
            intent.putExtra("personNr", expense.getPersonNr());
            // The local id, not the number, is passed as expenseId.
            intent.putExtra("expenseId", expense.getId());
            startActivity(intent);
        } else {
            Helper.showToast(this, R.string.expense_not_sent_yet);
        }
    }

    private void refreshList(List<ExpensesHeaderModel> headers, HashMap<ExpensesHeaderModel, List<ExpenseModel>> items) {
        // The adapter keeps references to these collections, so they are cleared and refilled
        // instead of being replaced.
        this.headers.clear();
        this.items.clear();

        this.headers.addAll(headers);
        this.items.putAll(items);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * + FILL OPTION MENU
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expenses_list_optionsmenu, menu);
        return true;
    }


    /**
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * + ACTION BAR MENU FUNCTIONS
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        switch (item.getItemId()) {

            case R.id.expenses_list_optionsmenu_new: {
                Intent intent = new Intent(this, ExpensesNewActivity.class);
                // No expenseId is passed, so the new-expense screen receives only the person.
                intent.putExtra("personNr", getPersonNrFromIntent());
                startActivity(intent);

                return true;
            }

            case R.id.expenses_list_optionsmenu_refresh: {
                sendHttpRequest(getPersonNrFromIntent());

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * + HTTP functionality
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     */

    /**
     * {@link JsonExpenses} callback functionality
     *
     */
    private class ExpensesCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // On network failure the list is still rebuilt from the local table, so expenses
            // already stored there stay visible.
            XLog.e(ExpensesListActivity.this, LogType.JSON, e);
            //TODO: insert toast

            runOnUiThread(() -> {
                //+++++++++ ui ++++++++++++++
                updateListFromDB();
                progressBar.setVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                JsonExpenses json = new JsonExpenses(ExpensesListActivity.this, getPersonNrFromIntent());
                json.handleResponseArray(jsonObject, true);

            } catch (JSONException | IOException e) {
                XLog.e(ExpensesListActivity.this, LogType.JSON, e);

                runOnUiThread(() -> Helper.showToast(ExpensesListActivity.this, Helper.getExceptionString(e)));
            }

            // Runs even after a JSONException or a read error, so the spinner is always hidden and
            // the list always reloaded.
            runOnUiThread(() -> {
                //+++++++++ ui ++++++++++++++
                updateListFromDB();
                progressBar.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
            });
        }

        /**
         * Builds one header per distinct timestamp among this person's expenses and queries that
         * day's expenses as its children; e.g. three distinct timestamps give three groups and
         * four table queries in total.
         */
        private void updateListFromDB() {
            //compose new list
            List<ExpensesHeaderModel> headers = new ArrayList<>();
            HashMap<ExpensesHeaderModel, List<ExpenseModel>> items = new HashMap<>();

            ExpenseTable expenseTable = new ExpenseTable(ExpensesListActivity.this);

            List<ExpenseModel> expenseGroups = expenseTable
                    .getAllOfPersonWithDistinctTimestamp(getPersonNrFromIntent());
            for (ExpenseModel expenseGroup : expenseGroups) {
                List<ExpenseModel> expenses =
                        new ExpenseTable(ExpensesListActivity.this)
                                .getAllOfPersonAndDay(getPersonNrFromIntent(), expenseGroup.getTimestamp());
                ExpensesHeaderModel header = new ExpensesHeaderModel(expenseGroup.getTimestamp());

                headers.add(header);
                items.put(header, expenses);
            }
            refreshList(headers, items);
        }
    }

    private void sendHttpRequest(int personNr) {
        // The spinner is shown here and hidden only by ExpensesCallback, on both its failure path
        // and its response path.
        progressBar.setVisibility(View.VISIBLE);

        String url = new JsonExpenses(this, personNr).getRequestUrl();
        HttpHelper.sendRequest(url, new ExpensesCallback(), this);
    }
}
