/*
 * Requests all time-tracking projects or one project by number and maps each JSON object to a
 * ProjectModel with number, name and a finished flag. All three keys are mandatory.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.ProjectModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonProjectsProtocol extends JsonProtocol<ProjectModel> {

    protected String getRequestUrl(Context context) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Zeiterfassung/Projekte")
                .append(paramVersion)
                .toString();
    }

    /**
     * Appends the project number as an extra path segment before the version query, e.g.
     * /Zeiterfassung/Projekte/5?version=1.
     */
    protected String getRequestUrl(Context context, int projectNr) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Zeiterfassung/Projekte/")
                .append(projectNr)
                .append(paramVersion)
                .toString();
    }

    @Override
    protected ProjectModel parse(JSONObject jo, int version) throws JSONException {
        final ProjectModel projectModel = new ProjectModel();
        projectModel.setNr(jo.getInt("PRJ.Nummer"));
        projectModel.setName(jo.getString("PRJ.Bezeichnung"));
        projectModel.setFinished(jo.getBoolean("PRJ.Abgeschlossen"));
        return projectModel;
    }
}
