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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.ProjectsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.ProjectTable;
import ch.dornevik.xmobile.databasehandler.model.ProjectModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonProjects;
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

/**
 * Activity to select a project.
 */
public class ProjectsActivity extends AppCompatActivity
{
    // ---------------------------------------------------------------------------------------------
    // Privates
    // ---------------------------------------------------------------------------------------------

    /** Reference to the toolbar. */
    private Toolbar toolbar = null;

    /** Reference to the list of projects. */
    private ListView list = null;

    /** Reference to the array adapter for the list of projects. */
    private ProjectsArrayAdapter adapter = null;

    /** Reference to the empty list text. */
    private TextView emptyList = null;

    /** List of projects passed to the adapter. */
    private List<ProjectModel> projects = null;

    /** Reference to the search edit text. */
    private EditText search = null;

    /** Reference to the progress bar layout. */
    private RelativeLayout progressBarLayout = null;

    // ---------------------------------------------------------------------------------------------
    // Overrided methods
    // ---------------------------------------------------------------------------------------------

    /**
     * Activity called on create.
     *
     * @param savedInstanceState Bundle - Saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projects_list);

        initViews();
        initToolbar();
        initProjects();
        initAdapter();
        // The request is sent before the listeners are set. The callback results are posted to the
        // UI thread and run only after onCreate returns, so the listeners already exist when the
        // list fills.
        sendHttpProjectsRequest();
        setListeners();
    }

    // ---------------------------------------------------------------------------------------------
    // Inits
    // ---------------------------------------------------------------------------------------------

    /**
     * Method used to initiate the views.
     */
    private void initViews()
    {
        toolbar = findViewById(R.id.projects_list_toolbar);
        list = findViewById(R.id.projects_list);
        emptyList = findViewById(R.id.projects_list_empty);
        search = findViewById(R.id.projects_list_search);
        progressBarLayout = findViewById(R.id.projects_list_progress);
    }

    /**
     * Method used to initiate the toolbar.
     */
    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    /**
     * Method used to initiate the list of projects.
     */
    private void initProjects()
    {
        projects = new ArrayList<>();
    }

    /**
     * Method used to initiate the adapter.
     */
    private void initAdapter()
    {
        adapter = new ProjectsArrayAdapter(this, projects);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
    }

    /**
     * Method used to set up listener.
     */
    private void setListeners()
    {
        list.setOnItemClickListener(new ListItemClicked());
        search.addTextChangedListener(new SearchTextChanged());
    }

    // ---------------------------------------------------------------------------------------------
    // Setters
    // ---------------------------------------------------------------------------------------------

    /**
     * Method used to set the projects.
     *
     * @param projects List - Projects
     */
    private void setProjects(List<ProjectModel> projects)
    {
        // The list object given to the adapter is cleared and refilled instead of replaced, so the
        // adapter and the search watcher keep the same reference.
        this.projects.clear();
        this.projects.addAll(projects);
        adapter.notifyDataSetChanged();
    }

    /**
     * Method used to set the projects from DB.
     */
    private void setProjectsFromDB()
    {
        ProjectTable table = new ProjectTable(this);

        setProjects(table.getAll());
    }

    /**
     * Method used to set the intent result.
     *
     * @param project ProjectModel - Project
     */
    private void setResultIntent(ProjectModel project)
    {
        Intent returnIntent = new Intent();
        // The caller reads the selected project under the key "Nr".
        returnIntent.putExtra("Nr", project.getNr());
        // "req" is always 1 here, whatever the caller sent in its intent.
        returnIntent.putExtra("req", 1);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    // ---------------------------------------------------------------------------------------------
    // Options menu handling
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The refresh check below must use the item id from this same timerecording_projects menu.
        getMenuInflater().inflate(R.menu.timerecording_projects_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.timerecording_projects_optionsmenu_refresh)
        {
            // The visible progress layout marks a request in flight, so a refresh tap during one
            // is ignored but still counts as handled.
            if(progressBarLayout.getVisibility() != View.VISIBLE)
            {
                sendHttpProjectsRequest();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    // Http request
    // ---------------------------------------------------------------------------------------------

    /**
     * Method used to send the HTTP request to
     * get the projects.
     */
    private void sendHttpProjectsRequest()
    {
        setProgressVisibility(View.VISIBLE);

        HttpHelper.sendRequest(
              new JsonProjects(this).getRequestUrl(),
              new ProjectsCallback(),
              this
        );
    }

    /**
     * Method used to set the visibility of the progress bar
     * @param visibility int - Visibility
     */
    private void setProgressVisibility(int visibility)
    {
        progressBarLayout.setVisibility(visibility);
    }

    // ---------------------------------------------------------------------------------------------
    // Callbacks
    // ---------------------------------------------------------------------------------------------

    /**
     * Callback class used to process the http request
     * response.
     */
    private class ProjectsCallback implements Callback
    {
        /**
         * OkHttp runs this on a background thread. On failure the list falls back to the projects
         * already stored in ProjectTable.
         */
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e)
        {
            XLog.e(ProjectsActivity.this, LogType.JSON, e);

            runOnUiThread(() -> {
                Helper.showToast(ProjectsActivity.this, R.string.refresh_failed);
                setProjectsFromDB();
                setProgressVisibility(View.GONE);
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
                // The parsed array is not shown directly. The list is reloaded from ProjectTable
                // below.
                new JsonProjects(ProjectsActivity.this)
                      .handleResponseArray(json, true);
            }
            catch (JSONException je)
            {
                XLog.e(ProjectsActivity.this, LogType.JSON, je);
                runOnUiThread(() -> Helper.showToast(ProjectsActivity.this,
                      Helper.getExceptionString(je)));
            }
            finally
            {
                // This runs after success and after any error, so the list always shows the table
                // contents and the progress layout is always hidden, which makes refresh available
                // again.
                runOnUiThread(() -> {
                    setProjectsFromDB();
                    setProgressVisibility(View.GONE);
                });
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------------------------------------------

    /**
     * Listener class called when an item in the list of
     * projects has been clicked.
     */
    private class ListItemClicked implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
        {
            ProjectModel project = adapter.getItem(position);
            // A null item for the clicked position fails here with a NullPointerException instead
            // of inside setResultIntent.
            setResultIntent(Objects.requireNonNull(project));
        }
    }

    /**
     * Listener class used to filter content when a text has
     * been changed in the search field.
     */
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
            // The adapter is pointed back at the full list before each filter, so a search runs on
            // all projects and not on the previous result.
            adapter.values = projects;
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // No implementation
        }
    }
}
