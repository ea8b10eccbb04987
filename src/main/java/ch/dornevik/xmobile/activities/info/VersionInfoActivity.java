/*
 * Shows release notes for the running app, loaded as Markdown files from a wiki over HTTP.
 * onCreate requests the list of released versions. Its lines, minus two leading lines, feed a
 * spinner that lives in the options menu. The menu may be created before or after that list
 * arrives, so the adapter is kept in versionAdapter and attached by whichever of
 * onCreateOptionsMenu or the list callback runs second. Choosing a version fetches that version's
 * Markdown, and ParseMarkdown turns it into simple HTML filtered by the current project id, which
 * is shown in responseView.
 */
package ch.dornevik.xmobile.activities.info;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class VersionInfoActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    //data
    private int projektId;
    /**
     * Holds this activity so the inner callbacks can read settings and resolve colors.
     */
    private Context context;
    //view
    private TextView responseView;
    private Spinner listVersionToShow;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ArrayAdapter<String> versionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        context=this;
        initViews();
        initToolbar();
        getMdVersionListFromWiki();

    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        // The title joins the app name with the combined version name and code, e.g. "Xtime" plus
        // a space plus the display version.
        toolbar.setTitle(getAppName() + " " + getAppVersionAnzeige());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(R.menu.version_info_optionsmenu, menu);

        // The spinner is the action view of a menu item and may be null, hence the checks below.
        final Spinner spinnerVersions=(Spinner) menu.findItem(R.id.list_version_to_show).getActionView();
        this.listVersionToShow=spinnerVersions;
        if(listVersionToShow !=null) {
            listVersionToShow.setOnItemSelectedListener(this);
            // A null versionAdapter means the version list has not arrived yet;
            // ListVersionsMdCallback then attaches it to the spinner.
            if(versionAdapter != null) {
                listVersionToShow.setAdapter(versionAdapter);
            }
        }
        return true;
    }

    private void initViews() {
        toolbar=findViewById(R.id.toolbar_versionsinfos);
        responseView=findViewById(R.id.response);
        progressBar=findViewById(R.id.progressbar_versions_info_load);
    }

    private void getMdVersionListFromWiki(){
        progressBar.setVisibility(View.VISIBLE);
        HttpHelper.sendMinimalAuthorizedGetRequest(
                getVersionListURL(),"mobile@company.example","YOUR_ACCESS_TOKEN"
                ,new ListVersionsMdCallback(),120 ,this);

    }
    /**
     * The wiki page path embeds getAppName, so each app variant reads its own list page.
     */
    private String getVersionListURL(){
        return "https://dev.azure.com/example-org/example-project/_apis/sourceProviders/TfsGit/filecontents?repository=example-project.wiki&commitOrBranch=wikiMaster&api-version=5.0-preview.1&path=%2FMobile-Apps-(Xmobile%2C-etc.)%2FMobile-Apps-2.x%2F"+getAppName()+"%2FListe-freigegebener-Versionsbeschreibungen.md";
    }
    private void getMDVersionDescriptionFromWiki(String version) {
        progressBar.setVisibility(View.VISIBLE);
        // The project id is captured when the request starts, and DescriptionVersionsMdCallback
        // filters the notes by this value.
        projektId = Settings.getProject(context).getValue();
        HttpHelper.sendMinimalAuthorizedGetRequest(
                getVersionURL(version),"mobile@company.example","YOUR_ACCESS_TOKEN"
                ,new DescriptionVersionsMdCallback(),120 ,this);
    }

    /**
     * The version string is inserted into the page name, so "Version-" plus the chosen entry must
     * match a wiki page.
     */
    private String getVersionURL(String version){
        return "https://dev.azure.com/example-org/example-project/_apis/sourceProviders/TfsGit/filecontents?repository=example-project.wiki&commitOrBranch=wikiMaster&api-version=5.0-preview.1&path=%2FMobile-Apps-(Xmobile%2C-etc.)%2FMobile-Apps-2.x%2F"+getAppName()+"%2FVersion-"+version+".md";
    }


    /**
     * The checks run in a fixed order, with ISS tested before plain Xmobile. When no check
     * matches, the name falls back to "Xmobile".
     */
    private String getAppName(){
        if(Helper.isXmobileISS(getApplicationContext())){
            return "Xmobile-ISS";
        }else if(Helper.isXmobile(getApplicationContext())){
            return "Xmobile";
        }else if(Helper.isXtacho(getApplicationContext())){
            return "Xtacho";
        }else if(Helper.isXtime(getApplicationContext())){
            return "Xtime";
        }else if(Helper.isLsva(getApplicationContext())){
            return "LSVA";
        }else {
            return "Xmobile";
        }
    }

    private String getAppVersion(){
        return Helper.getAppVersionName(this);
    }
    private String getAppVersionAnzeige(){
        return Helper.getAppVersionNameCode(this);
    }

    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // trim strips whitespace such as a trailing carriage return, because the list was split on
        // "\n" only.
        String selectedItem = (parent.getItemAtPosition(position)).toString().trim();
        getMDVersionDescriptionFromWiki(selectedItem);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the notes of the running app version are requested instead.
        getMDVersionDescriptionFromWiki(getAppVersion());
    }

    private static class ParseMarkdown{
        private final String markdown;

        public ParseMarkdown(String markdown){
            this.markdown=markdown;
        }
        /**
         * Splits the page into lines and drops the first two only when there are more than two.
         * Example: five lines leave three entries, while two lines are returned unchanged.
         */
        public ArrayList<String> parseVersionList(){
            String[] markdownArr = markdown.split("\n");
            ArrayList<String> markdownListArrayList = new ArrayList<>(Arrays.asList(markdownArr));
            if(markdownListArrayList.size()>2){
                markdownListArrayList.remove(1);
                markdownListArrayList.remove(0);
            }
            return markdownListArrayList;
        }

        /**
         * Each line gets one heading check in turn: the matching prefix is removed and the line is
         * bolded. insertIntoList is updated on a "### " line before that line is appended, so a
         * hidden project's own heading is hidden too.
         */
        public String parseDornevikMdToHtml(int projektId){
            //stays set for the following lines until the next project or version heading
            boolean insertIntoList = true;
            String htmlCode = "";
            String[] markdownArr = markdown.split("\n");
            for (String s : markdownArr){
                boolean isToc = s.trim().equalsIgnoreCase("[[_TOC_]]");
                String boldStart = "";
                String boldEnd = "";

                //Modul
                if(s.startsWith("#### ")){
                    boldStart="<b>";
                    boldEnd="</b>";
                    s = s.replace("#### ","");
                } //Projekt
                if(s.startsWith("### ")){
                    boldStart="<b>";
                    boldEnd="</b>";
                    // The length guard protects substring(4,8). Example with projektId 1234: "###
                    // 5678 Foo" hides lines, "### 1234 Foo" shows them, and "### Allgemein" shows
                    // them because "Allg" is not numeric.
                    if(s.length()>=8){
                        insertIntoList = !(StringUtils.isNumeric(s.substring(4,8)) && (Integer.parseInt(s.substring(4,8)) != projektId));
                    }
                    s = s.replace("### ","");
                }
                //Version
                if(s.startsWith("## ")){
                    boldStart="<b>";
                    boldEnd="</b>";
                    s = s.replace("## ","");
                    //a new version shows its lines again
                    insertIntoList = true;
                }
                //Change
                if(s.startsWith("# ")){
                    boldStart="<b>";
                    boldEnd="</b>";
                    s = s.replace("# ","");
                }

                //remove *
                s=s.replace("*","");

                //skip the table of contents and lines of other projects
                if(!isToc){
                    if(insertIntoList){
                        htmlCode +=  boldStart + s + boldEnd + "<br>";
                    }
                }
            }
            // Adds blank lines after the last entry.
            htmlCode+="<br><br><br>";

            return htmlCode;
        }
    }
    private class ListVersionsMdCallback implements Callback{

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(VersionInfoActivity.this,LogType.DOWNLOAD,e);
            runOnUiThread(() -> {
                setProgressBarVisibility(View.GONE);
                Helper.showToastLong(VersionInfoActivity.this,R.string.refresh_failed);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            // An unsuccessful status closes the response and reports failure, without touching the
            // spinner.
            if(!response.isSuccessful()) {
                response.close();
                runOnUiThread(() -> {
                    setProgressBarVisibility(View.GONE);
                    Helper.showToastLong(VersionInfoActivity.this,R.string.refresh_failed);
                });
                return;
            }
            ParseMarkdown PM=new ParseMarkdown(Objects.requireNonNull(response.body()).string());
            final ArrayList<String> markdownList = PM.parseVersionList();

            runOnUiThread(() -> {
                if(markdownList.isEmpty()) {
                    markdownList.add(getAppVersion());
                }

                //Laden der Liste der freigegebenen Versionsbeschreibungen in die Auswahlbox
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, markdownList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Kept so that a menu created later can still attach the list in
                // onCreateOptionsMenu.
                versionAdapter = adapter;
                if(listVersionToShow != null) {
                    listVersionToShow.setAdapter(adapter);
                }

                setProgressBarVisibility(View.GONE);
            });
        }
    }

    private class DescriptionVersionsMdCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(VersionInfoActivity.this, LogType.DOWNLOAD, e);
            runOnUiThread(() -> {
                setProgressBarVisibility(View.GONE);
                Helper.showToastLong(VersionInfoActivity.this,R.string.refresh_failed);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

            ParseMarkdown PM =new ParseMarkdown(Objects.requireNonNull(response.body()).string());
            // Parsing runs on the callback thread, and only the finished HTML is posted to the UI
            // thread.
            final String htmlCode = PM.parseDornevikMdToHtml(projektId);

            runOnUiThread(() -> {
                // Flag 0 is the legacy HTML mode, which renders the <b> and <br> tags produced by
                // parseDornevikMdToHtml.
                responseView.setText(Html.fromHtml(htmlCode, 0));
                responseView.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_white));

                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
