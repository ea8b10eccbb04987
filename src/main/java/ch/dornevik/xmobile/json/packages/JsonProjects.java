/*
 * Fetches projects, either with no filter or for one mandator, and parses the response through
 * JsonProjectsProtocol using the stored Context. With the debug flag set, the parsed list replaces
 * the rows in ProjectTable and the refresh time is recorded through Settings. A JSONException
 * during parsing is thrown before any database step, so stored projects stay as they were.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.ProjectTable;
import ch.dornevik.xmobile.databasehandler.model.ProjectModel;
import ch.dornevik.xmobile.json.protocols.JsonProjectsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonProjects extends JsonProjectsProtocol {

    private Context context;

    public JsonProjects(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return super.getRequestUrl(context);
    }

    /**
     * Adds the mandator number to the stored Context; the overload above passes the Context alone.
     */
    public String getRequestUrl(int mandator) {
        return super.getRequestUrl(context, mandator);
    }

    /**
     * Handle the result
     * @param jsonData data as list of json objects
     * @param debug replace the stored projects with the result
     * @return List of ProjectModel
     */
    public List<ProjectModel> handleResponseArray(JSONObject jsonData, boolean debug) throws JSONException {
        List<ProjectModel> projectModels = super.handleResponseArray(jsonData);

        // Clear, then insert, then stamp: the timestamp is written only after the new rows are in,
        // and an empty list still empties the table.
        if (debug == true) {
            clearProjectsFromDB();
            insertProjectsToDB(projectModels);
            setLastUpdated();
        }

        return projectModels;
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return ProjectModel
     */
    @Override
    public ProjectModel handleResponseObject(JSONObject jsonData) throws JSONException {
        return (ProjectModel) super.handleResponseObject(jsonData);
    }

    private void clearProjectsFromDB() {
        ProjectTable projectTable = new ProjectTable(context);
        projectTable.deleteAll();
    }

    private void insertProjectsToDB(List<ProjectModel> projectModels) {
        ProjectTable projectTable = new ProjectTable(context);
        // The whole list is handed to ProjectTable in one insert call.
        projectTable.insert(projectModels);
    }

    private void setLastUpdated() {
        Settings.setLastUpdateProjects(context, System.currentTimeMillis());
    }


}
