/*
 * Lets the user create or edit a workshop damage entry, either stored locally or, for one project
 * setting, uploaded to the server together with photos. onCreate looks up the views, loads the
 * damage by the "id" extra, adjusts which fields are shown and then fills them in. Repair types
 * come back from WorkshopRepairTypesActivity through the registered launcher and are tagged with
 * the "req" extra. Photos go through the older request-code path and are cropped before they are
 * counted. saveClicked validates the fields, then either uploads the damage (when
 * Settings.getProject matches the compared constant) or writes it to WorkshopDamageTable, and
 * closes the screen.
 */
package ch.dornevik.xmobile.activities.workshop;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.WorkshopDamageTable;
import ch.dornevik.xmobile.databasehandler.WorkshopRepairTypeTable;
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.helper.RealPathUtil;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageSource;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two result paths: this ActivityResultCallback for the repair type picker, and the
 * request-code override of onActivityResult for the camera and crop steps.
 */
public class WorkshopDamageNewActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    /**
     * Sent as the "req" extra and echoed back by the picker; it is not a real request code.
     */
    private static final int INTENT_CODE_REPAIR_TYPES = 1;
    private static final int INTENT_CODE_ADD_FOTO = 2;

    /**
     * Cropped photo files collected during this session; they are sent only by the upload path and
     * are not kept in the local table.
     */
    private final ArrayList<File> fotoList = new ArrayList<>();
    private Toolbar toolbar;
    private LinearLayout nrWrapper, dateWrapper;
    private EditText nr, date, repairType, title, note, creator, km;
    private TextView creatorLabel, kmLabel, fotoListCount;
    private Button takeFoto;
    /**
     * Set in setDamageModel before setVisibility and updateView read it.
     */
    private WorkshopDamageModel damage;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are looked up before anything touches them, and the damage model is
        // loaded before visibility and field contents are derived from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshop_damage_new);
        refViews();
        initToolbar();
        setDamageModel();
        setVisibility();
        updateView();
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is registered here in onCreate.
        initCallback();
    }


    private void refViews() {
        toolbar = findViewById(R.id.workshop_damage_new_toolbar);
        nrWrapper = findViewById(R.id.workshop_damage_new_nr_wrapper);
        dateWrapper = findViewById(R.id.workshop_damage_new_date_wrapper);
        nr = findViewById(R.id.workshop_damage_new_nr);
        date = findViewById(R.id.workshop_damage_new_date);
        repairType = findViewById(R.id.workshop_damage_new_repairtype);
        title = findViewById(R.id.workshop_damage_new_title);
        note = findViewById(R.id.workshop_damage_new_note);
        creator = findViewById(R.id.workshop_damage_new_creator);
        creatorLabel = findViewById(R.id.workshop_damage_new_creator_label);
        km = findViewById(R.id.workshop_damage_new_km);
        kmLabel = findViewById(R.id.workshop_damage_new_km_label);
        fotoListCount = findViewById(R.id.absences_new_photo_count);
        takeFoto = findViewById(R.id.absences_new_photo);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        final Intent data = result.getData();
        final int resultCode = result.getResultCode();
        if (data != null && data.getIntExtra("req", 0) == INTENT_CODE_REPAIR_TYPES) {
            final int[] nrs = data.getIntArrayExtra("selectedNrs");
            if (nrs != null) {
                handleRepairTypesIntent(resultCode, nrs);
            } else {
                // Reached when the tag matches but the picker sent no number array.
                Helper.showToast(this, "Reparaturarten konnten nicht geladen werden");
            }
        }
    }

    private void initCallback() {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setDamageModel() {
        // An id of 0 is used when the extra is missing; if the table returns null, a new model is
        // created and the screen acts as a new entry.
        damage = new WorkshopDamageTable(this).get(getIntent().getLongExtra("id", 0));
        if (damage == null) {
            damage = new WorkshopDamageModel();
        }
    }

    private void setVisibility() {
        // A new entry has no number or date yet, so both rows are hidden.
        if (!isEditMode()) {
            nrWrapper.setVisibility(View.GONE);
            dateWrapper.setVisibility(View.GONE);
        }

        // Hidden as well when editing if the stored date is not positive.
        if (damage.getDateFrom() <= 0) {
            dateWrapper.setVisibility(View.GONE);
        }

        if (Settings.getProject(this) != Project.DUERING) {
            // INVISIBLE keeps the button's space in the layout, while the creator row is removed
            // entirely with GONE.
            takeFoto.setVisibility(View.INVISIBLE);
            creator.setVisibility(View.GONE);
            creatorLabel.setVisibility(View.GONE);
        }
    }

    private void updateView() {
        nr.setText(String.valueOf(damage.getNr()));
        date.setText(Helper.getMillisAsFormattedString(damage.getDateFrom(), "dd.MM.yyyy"));
        refreshRepairTypes();
        title.setText(damage.getTitle());
        note.setText(damage.getNote());
        km.setText(String.valueOf(damage.getKm()));
        // Only the upload project asks the server which unit the km field uses.
        if (Settings.getProject(this) == Project.DUERING) {
            setKmLabel();
        }
    }

    private void setKmLabel() {
        HttpHelper.sendRequest(new JsonCustom(this).getRequestUrl("/Werkstatt/FzBerechnungscode/" + getVehicleNr()), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The callback may run off the UI thread, so every view or toast update is posted
                // with runOnUiThread.
                runOnUiThread(() -> Helper.showToast(WorkshopDamageNewActivity.this, "Berechnungscode vom Fahrzeug konnte nicht geladen werden"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Stays 0 if the body cannot be parsed, which leads to the plain km label.
                int calculationCode = 0;
                try {
                    JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                    calculationCode = json.getJSONObject("data").getInt("berechnungscode");
                } catch (JSONException e) {
                    XLog.e(WorkshopDamageNewActivity.this, LogType.JSON, Helper.getExceptionString(e));
                }
                final int code = calculationCode;
                // A code of 2 switches the label to hours; any other value, including the fallback
                // 0, shows kilometres.
                runOnUiThread(() -> kmLabel.setText(code == 2 ? R.string.km_state_hours : R.string.km_state));
            }
        }, this);

    }

    private int getVehicleNr() {
        // The damage's own vehicle wins; a new entry (vehicle number 0 or less) falls back to the
        // logged-in vehicle.
        if (damage.getVehicleNr() > 0) {
            return damage.getVehicleNr();
        } else {
            return Login.getVehicleNr();
        }
    }

    private boolean isEditMode() {
        return damage.getId() > 0;
    }

    public void repairTypeSelectClicked(View v) {
        Intent intent = new Intent(this, WorkshopRepairTypesActivity.class);
        // Sends the current selection as plain numbers so the picker can pre-mark them.
        int[] nrs = new int[damage.getRepairTypes().size()];
        for (int i = 0; i < damage.getRepairTypes().size(); i++) {
            nrs[i] = damage.getRepairTypes().get(i).getNr();
        }
        intent.putExtra("selectedNrs", nrs);
        intent.putExtra("req", INTENT_CODE_REPAIR_TYPES);
        activityResultLauncher.launch(intent);
    }

    private void handleRepairTypesIntent(final int resultCode, final int[] nrs) {
        // Only RESULT_OK replaces the selection; the whole list is cleared and rebuilt from the
        // returned numbers.
        if (resultCode == RESULT_OK) {
            damage.getRepairTypes().clear();
            for (int nr : nrs) {
                WorkshopRepairTypeModel type = new WorkshopRepairTypeTable(this).get(nr);
                // Numbers that are no longer in WorkshopRepairTypeTable are dropped without
                // notice.
                if (type != null) {
                    damage.getRepairTypes().add(type);
                }
            }
            refreshRepairTypes();
        }
    }

    private void refreshRepairTypes() {
        // While repair types are selected, the field shows their titles and cannot be focused, so
        // it changes only through the picker.
        repairType.setText("");
        repairType.setFocusable(false);
        repairType.setFocusableInTouchMode(false);
        if (!damage.getRepairTypes().isEmpty()) {
            for (WorkshopRepairTypeModel type : damage.getRepairTypes()) {
                // Joins the titles with ", ": titles "Brakes" and "Tyres" give "Brakes, Tyres".
                if (!repairType.getText().toString().isEmpty()) {
                    repairType.append(", ");
                }
                repairType.append(type.getTitle());
            }
        } else {
            // With no selected types, the field becomes free text prefilled with the stored repair
            // type string.
            repairType.setFocusable(true);
            repairType.setFocusableInTouchMode(true);
            repairType.setText(damage.getRepairType());
        }
    }


    public void addPhotoClicked(View v) {
        Intent chooserIntent = ImagePicker.getCameraChooserIntent(this, FileHandler.getWorkshopDir(this));
        // Uses the request-code API, so the result arrives in the override below and not in the
        // launcher callback.
        startActivityForResult(chooserIntent, INTENT_CODE_ADD_FOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == INTENT_CODE_ADD_FOTO) {
            final String filename = ImagePicker.generateFilename(data, this);
            final File directory = FileHandler.getWorkshopDir(this);
            // The picked image is first copied into the workshop directory under a generated name.
            ImagePicker.storeImage(data, this, filename, directory);
            File file = new File(directory, filename);
            // Source and destination are the same file, so the crop overwrites the stored copy,
            // and its result comes back with UCrop.REQUEST_CROP.
            UCrop.of(Uri.parse(file.toURI().toString()), Uri.parse(file.toURI().toString()))
                    .useSourceImageAspectRatio()
                    .start(this);
        }
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            String path = RealPathUtil.getPath(this, UCrop.getOutput(data));
            // Only cropped photos are collected; requireNonNull throws if the output cannot be
            // resolved to a path.
            fotoList.add(new File(Objects.requireNonNull(path)));
            // Shows the running count, for example "(2)" after the second crop.
            String count = "(" + fotoList.size() + ")";
            fotoListCount.setText(count);
        }
    }

    public void saveClicked(View v) {
        if (!validateFields()) {
            return;
        }
        if (Settings.getProject(this) == Project.DUERING) {
            uploadWorkshopDamage();
        } else {
            saveDamage();
        }

        // finish() runs right after the request is queued, so the upload's success or error toast
        // appears after the screen has closed.
        finish();
    }

    private void uploadWorkshopDamage() {
        String fullUrl;
        if (isEditMode()) {
            // An existing entry is addressed by its number in the path; a new one posts to the
            // collection URL, and isEditMode is also passed to the helper.
            fullUrl = new JsonCustom(this).getRequestUrl("/Werkstatt/Auftraege/" + damage.getNr());
        } else {
            fullUrl = new JsonCustom(this).getRequestUrl("/Werkstatt/Auftraege");
        }
        JSONObject data = new JSONObject();
        try {
            data.put("nummer", damage.getNr());
            data.put("fahrzeug_nr", getVehicleNr());
            data.put("reparaturart", repairType.getText().toString());

            StringBuilder str = new StringBuilder();
            for (WorkshopRepairTypeModel type : damage.getRepairTypes()) {
                // Each repair type number is zero-padded to four digits and the results are joined
                // with no separator: numbers 7 and 123 give "00070123". Locale.ROOT keeps the
                // digits ASCII.
                str.append(String.format(Locale.ROOT, "%04d", type.getNr()));
            }
            data.put("reparaturarten", str.toString());

            data.put("bezeichnung", title.getText().toString());
            data.put("bemerkung", note.getText().toString());
            data.put("meldung_name", creator.getText().toString());
            // In the upload project, validateFields has already rejected an empty field or "0"
            // before this parse runs.
            data.put("kilometerstand", Integer.parseInt(km.getText().toString()));
        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with whatever fields were
            // already added.
            XLog.e(this, LogType.JSON, e.getMessage());
        }

        HttpHelper.sendWorkshopDamageRequest(fullUrl, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> Helper.showToast(WorkshopDamageNewActivity.this, R.string.upload_fail));
                XLog.e(WorkshopDamageNewActivity.this, LogType.JSON, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                    // The server reports the outcome in a "success" flag, and its "message" is
                    // shown as is on failure.
                    if (!json.getBoolean("success")) {
                        final String message = json.getString("message");
                        runOnUiThread(() -> Helper.showToast(WorkshopDamageNewActivity.this, message));
                    } else {
                        runOnUiThread(() -> Helper.showToast(WorkshopDamageNewActivity.this, R.string.upload_file_successful));
                    }
                } catch (JSONException e) {
                    XLog.e(WorkshopDamageNewActivity.this, LogType.JSON, e.getMessage());
                }
            }
        }, isEditMode(), fotoList, data, getApplicationContext());
    }

    private boolean validateFields() {
        // Checks run in this order and stop at the first failure, so the user sees one dialog at a
        // time.
        if (repairType.getText().toString().isEmpty()) {
            showErrorDialog(getString(R.string.repairtype_required));
            return false;
        }
        if (title.getText().toString().isEmpty()) {
            showErrorDialog(getString(R.string.title_required));
            return false;
        }
        if (Settings.getProject(this) == Project.DUERING) {
            if (note.getText().toString().isEmpty()) {
                showErrorDialog(getString(R.string.note_required));
                return false;
            }
            if (creator.getText().toString().isEmpty()) {
                showErrorDialog(getString(R.string.creator_required));
                return false;
            }
            // A value of exactly "0" counts as missing, just like an empty field.
            if (km.getText().toString().equals("0") || km.getText().toString().isEmpty()) {
                showErrorDialog(getString(R.string.km_state_required));
                return false;
            }
        }
        return true;
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_clear_black))
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    private void saveDamage() {
        damage.setVehicleNr(getVehicleNr());
        damage.setTitle(title.getText().toString());
        damage.setNote(note.getText().toString());
        // When types are selected, this stores their joined titles, not their numbers.
        damage.setRepairType(repairType.getText().toString());
        int kmNr = 0;
        try {
            // Text that is not a valid integer is saved as 0 instead of stopping the save.
            kmNr = Integer.parseInt(km.getText().toString());
        } catch (NumberFormatException ignore) {
        }
        damage.setKm(kmNr);
        // Every local save is marked as sending from the mobile source, whether it is a new entry
        // or an edit.
        damage.setState(WorkshopDamageState.SENDING);
        damage.setSource(WorkshopDamageSource.MOBILE);

        if (isEditMode()) {
            new WorkshopDamageTable(this).update(damage);
        } else {
            new WorkshopDamageTable(this).insert(damage);
        }
    }
}
