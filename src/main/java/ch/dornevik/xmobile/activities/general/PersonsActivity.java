/*
 * Lets the user pick a person from a searchable list and returns the choice to the calling screen
 * as an activity result. onCreate builds an empty backing list and its adapter, then requests the
 * persons from the server at once. After a failure, a parsed response or a caught error, the list
 * is reloaded from PersonTable, so the screen shows the locally stored persons; a failure or error
 * adds a toast first. The progress layout marks a request in flight and blocks refresh until a
 * callback hides it. Tapping a row sends the person's id back together with the request code
 * received in the intent.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.PersonsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPersons;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonsActivity extends AppCompatActivity
{
    private Toolbar                toolbar                    = null;
    private ListView               list                       = null;
    private PersonsArrayAdapter    adapter                    = null;
    private TextView               emptyList                  = null;
    /**
     * Shared by reference with the adapter and the search watcher; only its contents are replaced
     * after onCreate.
     */
    private List<PersonModel> persons                    = null;
    private EditText               search                     = null;
    private RelativeLayout         progressBarLayout          = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persons_list);

        initViews();
        initToolbar();
        initPersons();
        initAdapter();
        sendHttpPersonsRequest();
        setListeners();
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.persons_list_toolbar);
        list = findViewById(R.id.persons_list);
        emptyList = findViewById(R.id.persons_list_empty);
        search = findViewById(R.id.persons_list_search);
        progressBarLayout = findViewById(R.id.persons_progress);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private void initPersons()
    {
        this.persons = new ArrayList<>();
    }

    private void initAdapter()
    {
        adapter = new PersonsArrayAdapter(this, this.persons);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
    }

    private void setListeners()
    {
        list.setOnItemClickListener(new ItemClickedListener());
        search.addTextChangedListener(new SearchTextChanged());
    }

    private void setPersons(List<PersonModel> persons)
    {
        this.persons.clear();
        // Refills the list instance the adapter was built with rather than replacing it, so
        // notifyDataSetChanged redraws from the new contents.
        this.persons.addAll(persons);
        adapter.notifyDataSetChanged();
    }

    private void setPersonsFromDB()
    {
        // setPersons is called only from here, so the displayed list always comes from the full
        // contents of PersonTable.
        setPersons(new PersonTable(this).getAll());
    }

    private void setResultIntent(PersonModel person)
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("id", person.getId());
        // Echoes the caller's request code from the intent, 0 if absent, so the caller can tell
        // which selection this result answers; finish closes the screen right after the result is
        // set.
        returnIntent.putExtra("req", getIntent().getIntExtra("req", 0));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    // ---------------------------------------------------------------------------------------------
    // Options menu handling
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.persons_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.persons_optionsmenu_refresh)
        {
            // A visible progress layout means a request is still outstanding, so further refresh
            // taps are ignored until a callback hides it.
            if(progressBarLayout.getVisibility() != View.VISIBLE)
            {
                sendHttpPersonsRequest();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    // Http handling
    // ---------------------------------------------------------------------------------------------

    private void sendHttpPersonsRequest()
    {
        // Shown before the call, so a refresh tap during the request is ignored.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(
              new JsonPersons(this).getRequestUrl(),
              new PersonsCallback(),
              120,
              this
        );
    }

    private void setProgressBarVisibility(int visibility)
    {
        progressBarLayout.setVisibility(visibility);
    }

    // ---------------------------------------------------------------------------------------------
    // Callbacks handling
    // ---------------------------------------------------------------------------------------------

    private class PersonsCallback implements Callback
    {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e)
        {
            XLog.e(PersonsActivity.this, LogType.JSON, e);

            runOnUiThread(() -> {
                Helper.showToast(PersonsActivity.this, R.string.refresh_failed);
                // A network failure is followed by a reload of the table, so the list still shows
                // the stored persons.
                setPersonsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
              throws IOException
        {
            JSONObject json;

            try
            {
                json = new JSONObject(Objects.requireNonNull(response.body()).string());
                // Parsing runs on the callback's thread; the displayed list is refreshed from
                // PersonTable afterwards, on the UI thread.
                new JsonPersons(PersonsActivity.this)
                        .handleResponseArray(json, true);
            }
            catch (JSONException je)
            {
                XLog.e(PersonsActivity.this, LogType.JSON, je);
                runOnUiThread(() -> Helper.showToast(PersonsActivity.this,
                        Helper.getExceptionString(je)));
            }
            catch (IOException ie)
            {
                // A read error of the body shows the generic refresh-failed message, while a JSON
                // error shows the exception text; both then fall through to the reload below.
                XLog.e(PersonsActivity.this, LogType.JSON, ie);
                runOnUiThread(() -> Helper.showToast(PersonsActivity.this,
                        R.string.refresh_failed));
            }

            // This runs after success, a JSON error or a read error, so the list always shows the table
            // contents and the progress layout is always hidden, which makes refresh available
            // again.
            runOnUiThread(() -> {
                setPersonsFromDB();
                setProgressBarVisibility(View.GONE);
            });
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners handling
    // ---------------------------------------------------------------------------------------------

    private class ItemClickedListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
        {
            // The person is read from the adapter at the tapped position, and requireNonNull fails
            // fast on a null item instead of building a result without an id.
            PersonModel person = adapter.getItem(position);
            setResultIntent(Objects.requireNonNull(person));
        }
    }

    private class SearchTextChanged implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // No implementation
        }

        @SuppressWarnings("all")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Reassigns the adapter's values to the full backing list on every change, then
            // filters by the whole current text s, not only the changed characters.
            adapter.values = persons;
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // No implementation
        }
    }
}
