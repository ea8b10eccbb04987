/*
 * Collects a new construction area for one customer, posts it to the server and stores the record
 * from the reply in the local table. The customer number comes from the "customerNr" intent extra,
 * and the screen closes at once unless it is positive. The save menu item runs validateFields,
 * then saveConstructionArea builds a JSON body from the six text fields and sends it.
 * ConstructionAreaAddCallback gets the reply on OkHttp's thread, inserts the parsed model, then
 * switches to the UI thread to toast, clear the fields and finish. The progress overlay is shown
 * before sending and hidden again once the callback has handled the outcome.
 */
package ch.dornevik.xmobile.activities.general;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonConstructionAreas;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstructionAreaAddActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Bound once in refViews. The getters read the current text, so the values sent are those
     * present when save is chosen.
     */
    private EditText number, name, street, zip, city, country;
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.constructionarea_add);

        refViews();
        initToolbar();

        // getIntExtra yields 0 when the extra is missing. So a caller that passes no customer, or
        // 0, or a negative number gets a toast and the activity finishes.
        if (getCustomerNrFromIntent() <= 0) {
            Helper.showToast(this, R.string.customer_not_found);
            finish();
        }
    }

    /* VIEWS -------------------------------------------------------------------------------------*/

    private void refViews() {
        toolbar = findViewById(R.id.constructionarea_add_toolbar);
        number = findViewById(R.id.constructionarea_add_number);
        name = findViewById(R.id.constructionarea_add_name);
        street = findViewById(R.id.constructionarea_add_street);
        zip = findViewById(R.id.constructionarea_add_zip);
        city = findViewById(R.id.constructionarea_add_city);
        country = findViewById(R.id.constructionarea_add_country);
        progressBarLayout = findViewById(R.id.constructionarea_add_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /* Utils -------------------------------------------------------------------------------------*/

    private int getCustomerNrFromIntent() {
        return getIntent().getIntExtra("customerNr", 0);
    }

    /* Validate and save -------------------------------------------------------------------------*/

    /**
     * Checks fields
     *
     * @return true if at least one of number, name, street, zip or city is set, else false
     */
    private boolean validateFields() {
        String message = null;

        // Fails only when all five are empty; country is not checked. Example: every field ""
        // except country "CH" still sets the message, shows the dialog and returns false.
        if (getNumber().isEmpty() && getName().isEmpty() && getStreet().isEmpty()
                && getZip().isEmpty() && getCity().isEmpty()) {
            message = getString(R.string.insert_at_least_one_value);
        }

        // A null message means no rule failed; any set message is shown and the save stops before
        // a request is built.
        if (message != null) {
            showErrorDialog(message);
            return false;
        }

        return true;
    }

    private void showErrorDialog(String message) {
        // The positive button has no listener, so tapping it only dismisses the dialog and the
        // entered values stay for correction.
        new AlertDialog.Builder(this)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null))
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    private void save() {
        if (!validateFields()) {
            return;
        }
        saveConstructionArea();
    }

    private void saveConstructionArea() {
        // The keys carry German names. The customer number goes in as an int and every text field
        // as a string, empty ones included.
        JSONObject json = new JSONObject();
        try {
            json.put("KundenNr", getCustomerNrFromIntent());
            json.put("Nummer", getNumber());
            json.put("Name", getName());
            json.put("Strasse", getStreet());
            json.put("Plz", getZip());
            json.put("Ort", getCity());
            json.put("Land", getCountry());
        } catch (JSONException e) {
            XLog.e(this, LogType.JSON, e);
        }

        // Shown before sending; the callback hides it on failure and after handling a reply.
        setProgressBarVisibility(View.VISIBLE);

        HttpHelper.sendPostRequest(
                new JsonConstructionAreas(this).getRequestUrlAdd(),
                new ConstructionAreaAddCallback(),
                json,
                this
        );
    }

    /**
     * Its methods run off the UI thread, so each toast and view change is wrapped in
     * runOnUiThread.
     */
    private class ConstructionAreaAddCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(ConstructionAreaAddActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(ConstructionAreaAddActivity.this, R.string.send_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The whole body is parsed as one JSON object. Text that is not a valid object
                // ends in the JSONException branch with a toast.
                JSONObject json = new JSONObject(response.body().string());

                ConstructionAreaModel model = new JsonConstructionAreas(ConstructionAreaAddActivity.this)
                        .handleResponseObject(json);

                // When handleResponseObject returns null nothing is inserted and the screen stays
                // open with its input; only the overlay is hidden below.
                if (model != null) {
                    // Inserted on the callback thread before the UI hop. So the row is already in
                    // the table when ConstructionAreasActivity reloads from the database in its
                    // onRestart.
                    new ConstructionAreaTable(ConstructionAreaAddActivity.this).insert(model);

                    runOnUiThread(() -> {
                        Helper.showToast(ConstructionAreaAddActivity.this, R.string.stored);
                        clearViews();
                        finish();
                    });
                }
            } catch (JSONException e) {
                XLog.e(ConstructionAreaAddActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(ConstructionAreaAddActivity.this, Helper.getExceptionString(e)));
            }

            // Posted after any success lambda, so the overlay is hidden only after the toast,
            // clearing and finish have run.
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }

    private void clearViews() {
        number.setText("");
        name.setText("");
        street.setText("");
        zip.setText("");
        city.setText("");
        country.setText("");
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    /* Menu --------------------------------------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.constructionarea_add_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the save item acts, yet true is returned for every item, so super never receives a
        // selection.
        if (item.getItemId() == R.id.constructionarea_add_optionsmenu_save) {
            save();
        }
        return true;
    }

    /* Getters and Setters -----------------------------------------------------------------------*/

    private String getNumber() {
        return number.getText().toString();
    }

    private String getName() {
        return name.getText().toString();
    }

    private String getStreet() {
        return street.getText().toString();
    }

    private String getZip() {
        return zip.getText().toString();
    }

    private String getCity() {
        return city.getText().toString();
    }

    private String getCountry() {
        return country.getText().toString();
    }
}
