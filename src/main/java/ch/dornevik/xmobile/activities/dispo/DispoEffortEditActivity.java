/*
 * Creates or edits one dispo effort of a dispo order, identified by the order server id and effort
 * id passed as Intent extras. onCreate loads the stored effort, or starts from an empty model when
 * none matches. Tapping the title opens EffortsActivity; the chosen EffortModel is kept in a field
 * and copied into the dispo effort only when save runs. Saving or deleting writes to
 * DispoEffortTable, then queues a DISPO_EFFORTS_PACKAGE state package for the order and finishes
 * the activity.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.EffortsActivity;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit a dispoeffort.
 *
 */
public class DispoEffortEditActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    /**
     * Request code put in the launch Intent's req extra; onActivityResult dispatches on the req
     * extra of the returned Intent, so only a result that carries it back is handled.
     */
    private static final int INTENT_CHOOSE_EFFORT               = 1;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    /*
    data
     */
    private DispoEffortModel        dispoEffort;
    /**
     * Effort picked in EffortsActivity, null until a lookup succeeds; save copies its number,
     * title, text and unit into dispoEffort.
     */
    private EffortModel             effort;

    /*
    Refs
     */
    private Toolbar     toolbar;
    private EditText    title;
    private EditText    quantity;
    private EditText    note;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_effort_edit);

        refViews();
        initToolbar();

        setEffort();
        setListeners();
        setValues();
        // Registered in onCreate, before the activity is started, as the Activity Result API
        // requires; the launcher is only used later from the title click.
        initCallback();

        // Installed after setValues, so the stored quantity is written into the field before this
        // filter is in place.
        quantity.setFilters(new InputFilter[] {
                new QuantityInputFilter()
        });
    }

    private void initCallback() {

        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }


    private void refViews() {
        toolbar     = findViewById(R.id.dispo_effort_edit_toolbar);
        title       = findViewById(R.id.dispo_effort_edit_title);
        quantity    = findViewById(R.id.dispo_effort_edit_quantity);
        note        = findViewById(R.id.dispo_effort_edit_note);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    // ##### intents and extras #####


    private int getDispoOrderServerIdFromIntent() {
        // Defaults to 0 when the extra is absent; save writes this value as the order server id on
        // every save, whether inserting or updating.
        return getIntent().getIntExtra("dispoOrderServerId", 0);
    }

    private long getEffortIdFromIntent() {
        return getIntent().getLongExtra("effortId", 0);
    }

    // ###########################
    // ##### set data values #####
    // #########################

    private void setEffort() {
        dispoEffort = new DispoEffortTable(this).get(getEffortIdFromIntent());
        if (dispoEffort == null) {
            // Falls back to an empty model so the views can be filled and save has an object to
            // populate; whether save then inserts or updates is decided by isEditMode.
            dispoEffort = new DispoEffortModel();
        }
    }

    private void setListeners() {
        title.setOnClickListener(new OnTitleClickedListener());
    }

    private void setValues() {
        setTitle(dispoEffort.getTitle());
        setQuantity(dispoEffort.getQuantity());
        setNote(dispoEffort.getNote());
    }

    // ########################
    // ##### intent stuff #####
    // ######################

    @Override
    public void onActivityResult(ActivityResult result) {

        Intent data = result.getData();

        if (data == null) {
            // A result without an Intent, for example when the chooser closes without setting one,
            // is ignored whatever its result code.
            return;
        }

        switch (data.getIntExtra("req", 0)) {
            case INTENT_CHOOSE_EFFORT : handleEffortChoosedIntent(result.getResultCode(), data);
                break;
        }
    }

    // ##############################################
    // ##### handle return from choose effort #####
    // ############################################

    private void handleEffortChoosedIntent(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            long id = data.getLongExtra("id", 0);
            // Assigns the lookup result even when it is null, which discards an earlier choice, so
            // save then keeps the stored number, title, text and unit.
            effort = new EffortTable(this).get(id);
            if (effort != null) {
                title.setText(effort.getTitle());
            }
            else {
                Helper.showToast(this, R.string.effort_not_found);
            }
        }
    }

    // ################################
    // ##### save changes/created #####
    // ##############################

    private boolean isEditMode() {
        // True only for a record that has an id above zero; it picks update versus insert in save
        // and decides whether the delete entry is shown.
        return dispoEffort.getId() > 0;
    }

    public void saveClicked(View v) {
        save();
    }

    private void save() {

        // The model is filled from the inputs before validation, so these assignments happen even
        // when isInputsValid then rejects the save and the activity stays open.
        dispoEffort.setDispoOrderServerId(getDispoOrderServerIdFromIntent());
        dispoEffort.setQuantity(getQuantity());
        dispoEffort.setNote(getNote());

        if (effort != null) {
            dispoEffort.setNr(effort.getNr());
            dispoEffort.setTitle(effort.getTitle());
            dispoEffort.setText(effort.getText());
            dispoEffort.setUnit(effort.getUnit());
        }

        if (!isInputsValid()) {
            return;
        }

        if (isEditMode()) {
            new DispoEffortTable(this).update(dispoEffort);
            Helper.showToast(this, R.string.effort_updated);
        }
        else {
            new DispoEffortTable(this).insert(dispoEffort);
            Helper.showToast(this, R.string.effort_added);
        }

        sendEfforts();
    }

    private boolean isInputsValid() {
        // Requires a positive effort number, which comes either from the stored record or from the
        // effort copied in save; this check applies to every project.
        if (dispoEffort.getNr() <= 0) {
            Helper.showToast(this, R.string.effort_invalid);

            return false;
        }

        // Only the STUERMSFS project demands a positive quantity; elsewhere 0 is accepted,
        // including the 0 that getQuantity returns for unparsable text.
        if (Settings.getProject(this) == Project.STUERMSFS) {
            if (getQuantity() <= 0) {
                Helper.showToast(this, R.string.effort_quantity_invalid);

                return false;
            }
        }

        return true;
    }

    private void sendEfforts() {
        StatePackageModel pack = new StatePackageModel();

        pack.setPackageType(Definitions.DISPO_EFFORTS_PACKAGE);
        // The state field holds the order server id; on delete it comes from the stored record,
        // because save has not run to set it from the intent.
        pack.setState(dispoEffort.getDispoOrderServerId());
        pack.setTimestamp(System.currentTimeMillis());

        new StatePackageTable(this).insert(pack);

        finish();
    }

    // #####################################
    // ##### options menu and handling #####
    // ###################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispo_effort_edit_optionsmenu, menu);
        handleOptionsMenuButtons(menu);
        return true;
    }

    private void handleOptionsMenuButtons(Menu menu) {

        MenuItem delete = menu.findItem(R.id.dispo_effort_edit_optionsmenu_delete);

        // In create mode there is nothing stored to delete, so the entry is hidden.
        if (!isEditMode()) {
            delete.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.dispo_effort_edit_optionsmenu_delete : deleteEffort();
        }

        return super.onOptionsItemSelected(item);
    }

    private void deleteEffort() {
        if (dispoEffort != null) {
            new DispoEffortTable(this).delete(dispoEffort);
            sendEfforts();
        }
    }

    // ##########################
    // ##### set/get values #####
    // ########################

    /*
    Set
     */

    private void setTitle(String value) {
        title.setText(value);
    }

    private void setQuantity(float value) {
        quantity.setText(Helper.floatToString(value, 3));
    }

    private void setNote(String value) {
        note.setText(value);
    }

    /*
    Get
     */

    private float getQuantity() {
        // Text that Helper.parseFloat rejects with a ParseException becomes 0, which isInputsValid
        // treats as a missing quantity for STUERMSFS.
        try {
            return Helper.parseFloat(quantity.getText().toString());
        } catch (ParseException e) {
            // ignored
        }
        return 0;
    }

    private String getNote() {
        return note.getText().toString();
    }

    // ############################
    // ##### private classes #####
    // ##########################

    /*
     * listeners
     */

    private class OnTitleClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Intent i = new Intent(DispoEffortEditActivity.this, EffortsActivity.class);
            i.putExtra("orderType", "");
            i.putExtra("req", INTENT_CHOOSE_EFFORT);
            activityResultLauncher.launch(i);
        }
    }

    /*
     * quantity input;
     * checks the current text against max 6 digits before decimal point and max three decimal places
     */

    private static class QuantityInputFilter implements InputFilter {

        /**
         * Matches the text the field would hold after this edit against up to six digits
         * with an optional dot and up to three decimals, as setQuantity shows it. Returning ""
         * drops the typed characters; null accepts them unchanged.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Alternatives are up to six digits with an optional dot and up to three decimals, the
            // empty string, or a lone dot; the possessive {0,6}+ never gives digits back, so
            // 1234567 fails while 123456.789 passes.
            Pattern pattern = Pattern.compile("[0-9]{0,6}+((\\.[0-9]{0,3})?)||(\\.)?");

            // Rebuilds the text the field would hold: kept text before dstart, the new characters,
            // then kept text after dend. With 12.3 in the field and 45 typed at the end this gives
            // 12.345, accepted; a further 6 would give 12.3456, rejected.
            Matcher matcher = pattern.matcher(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

            return !matcher.matches() ? "" : null;
        }
    }
}
