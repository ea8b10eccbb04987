/*
 * Lets a user pick the person whose absences are shown, then opens AbsencesListActivity with that
 * person number. The person can come from the last saved selection, from PersonsActivity via the
 * activity result launcher, or from a scanned barcode whose name is then fetched over HTTP. Saving
 * checks that the number exists in PersonTable and may ask for a password first, which Settings
 * flags decide. If time recording is not multi-person, the screen skips the choice, opens the list
 * for the fixed login driver and finishes at once.
 */
package ch.dornevik.xmobile.activities.absences;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.PersonsActivity;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.dialogs.AlertDialogFragment;
import ch.dornevik.xmobile.dialogs.PasswordDialogFragment;
import ch.dornevik.xmobile.helper.BH84ScannerHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPersons;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own result callback, so PersonsActivity results arrive in onActivityResult
 * below.
 */
public class AbsencesActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
    private static final String LOG_TAG = AbsencesActivity.class.getName();

    private ActivityResultLauncher<Intent> activityResultLauncher;       // Handler für Callback von unteren Activitys

    private Toolbar toolbar;
    /**
     * Sound id returned by SoundPool.load, passed to play on every scan.
     */
    private int okBeep;
    private ImageView check = null;
    private ImageView error = null;
    private EditText personNr = null;
    private EditText personName = null;

    private AnimationDrawable checkAnimation = null;
    private AnimationDrawable errorAnimation = null;

    private SoundPool soundPool = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absences);

        // Views must be looked up first, because setAnimation and setPerson use them right away.
        refViews();
        initToolbar();
        // The sound pool is built before the scan receiver is registered, since each scan plays
        // okBeep.
        setSoundPool();
        setAnimation();
        setPerson();
        // registerForActivityResult has to run while the activity is being created, before it
        // reaches STARTED, so it stays in onCreate.
        initCallback();

        BH84ScannerHelper.registerReceiver(this, scanReceiver);

        // Runs last because it may finish the activity straight after the setup above.
        checkForwarding();
    }

    private void initCallback() {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate and frees the loaded sounds.
        BH84ScannerHelper.unregisterReceiver(this, scanReceiver);
        soundPool.release();
        super.onDestroy();
    }

    private void refViews() {
        toolbar = findViewById(R.id.absences_toolbar);
        check = findViewById(R.id.absences_check);
        error = findViewById(R.id.absences_error);
        personNr = findViewById(R.id.absences_person_nr);
        personName = findViewById(R.id.absences_person_name);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    private void setSoundPool() {
        // Up to 10 sounds can play at once; okBeep is loaded here once and reused.
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        okBeep = soundPool.load(this, R.raw.ok_beep, 1);
    }

    private void setAnimation() {
        check.setBackgroundResource(R.drawable.check_animation);
        error.setBackgroundResource(R.drawable.error_animation);
        // getBackground returns the drawables just set from the animation resources, so the casts
        // rely on those resources being animation lists.
        checkAnimation = (AnimationDrawable) check.getBackground();
        errorAnimation = (AnimationDrawable) error.getBackground();
    }

    private void setPerson() {
        PersonTable personTab = new PersonTable(this);
        // Fills the fields from the person saved by the last successful save; if no such person is
        // found the fields stay as the layout defines them.
        PersonModel personModel = personTab.get(Settings.getLastSelectedPerson(this));

        if(personModel != null) {
            personNr.setText(String.valueOf(personModel.getNr()));
            personName.setText( String.format("%s %s", personModel.getForename(), personModel.getLastname()) );
        }
    }

    /**
     * Überprüft ob auf weitere Activity weitergeleitet werden muss
     */
    private void checkForwarding() {
        // In single-person mode the choice is skipped: the fixed login driver is used and this
        // screen closes, so Back does not return to it.
        if( !(Settings.isTimerecordingWithMultiPerson(this)) ) {
            this.launchAbsencesListActivity(Settings.getLoginDriverFix(this));
            this.finish();
        }
    }

    /**
     * Startet die Abwesenheitsliste-Activity
     * @param person Personennummer
     */
    private void launchAbsencesListActivity(int person) {
        Intent intent = new Intent(this, AbsencesListActivity.class);
        intent.putExtra("personNr", person);
        startActivity(intent);
    }

    public void buttonClicked(View v) {
        switch(v.getId()) {
            case R.id.absences_person_erase:
                this.erasePerson();
                break;
            case R.id.absences_save:
                this.saveClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Löscht den aktuellen ausgewählten Fahrer.<br>
     * Setzt dazu die Nummer sowie Namen auf leer.
     */
    private void erasePerson() {
        // A number of 0 clears the field (see setPersonNr), and getPersonNr reads an empty field
        // back as 0.
        this.setPersonNr(0);
        this.setPersonName("");
    }

    /**
     * Speichert Vorgang.<br>
     * Speichert den ausgewählten Fahrer und leite auf neue Activity wenn das Passwort stimmt
     */
    private void saveClicked() {
        // Stops unless the typed or scanned number matches a row in PersonTable; the error dialog
        // is shown by validateInputs.
        if( !(this.validateInputs()) ) {
            return;
        }

        if( isPasswordNeeded() ) {
            // With a password, saving and launching wait for PasswordDialogListener and happen
            // only when the password matches.
            showPasswordDialog(new PasswordDialogListener());
        }
        else {
            this.saveLastPerson(getPersonNr());
            this.launchAbsencesListActivity(getPersonNr());
        }
    }

    private void saveLastPerson(int personId) {
        Settings.setLastSelectedPerson(this, personId);
        // Clears the flag that handlePersonResult sets, so for the BETSCHARTS project the next
        // save needs no password unless a person is picked from the list again.
        Settings.setPersonPasswordRequired(this, false);
    }

    private boolean isPasswordNeeded() {
        // For BETSCHARTS the password also requires the per-selection flag, so a scanned or typed
        // person is saved without a password once the flag is cleared.
        if(Settings.getProject(this) == Project.BETSCHARTS)
            return isPasswordNeededBetscharts();

        return Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this);
    }

    private boolean isPasswordNeededBetscharts() {
        return Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this) &&
                Settings.isPersonPasswordRequired(this);
    }

    private boolean validateInputs() {
        if(new PersonTable(this).get(getPersonNr()) == null) {
            this.showAlertDialog(getString(R.string.invalid_person));
            return false;
        }

        return true;
    }

    /**
     * Erstellt AlertDialog mit übergebener Nachricht
     * @param message Nachricht
     */
    private void showAlertDialog(String message) {
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
        // Only a positive button is given; the other text is empty and no listener is passed.
        AlertDialogFragment dialog = new AlertDialogFragment(null, icon, getString(R.string.error),
                                                             message, getString(R.string.ok), "");
        dialog.show(this.getFragmentManager(), "alertDialog");
    }

    private void showPasswordDialog(DialogInterface.OnClickListener listener) {
        PasswordDialogFragment dialog = new PasswordDialogFragment(listener);
        dialog.show(this.getFragmentManager(), "passwortDialog");
    }

    /**
     * Überpürft ob das Passwort korrekt ist
     * @param password Passwort
     * @return Wahr oder Falsch
     */
    private boolean isPasswordValid(String password) {
        // The person is read again from the number now in the field, which may differ from when
        // the dialog opened.
        PersonModel person = new PersonTable(this).get(this.getPersonNr());

        // The argument is already passed through Helper.md5, so a match needs the stored password
        // to be in that same form.
        if(person != null && password.equals(person.getPassword())) {
            return true;
        }
        else {
            Helper.showToast(this, R.string.password_incorrect);
            return false;
        }
    }

    private void startAnimation(boolean check) {
        ImageView finalImage;
        AnimationDrawable finalAnimation;

        if(check) {
            finalImage = this.check;
            finalAnimation = checkAnimation;
        }
        else {
            finalImage = error;
            finalAnimation = errorAnimation;
        }

        finalImage.setVisibility(View.VISIBLE);
        finalAnimation.start();

        // Hides the image after the whole animation plus one second. The duration of frame 0 is
        // used for every frame, e.g. 50 ms times 20 frames plus 1000 gives 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalImage.setVisibility(View.GONE);
            }
        }, (long) finalAnimation.getDuration(0) * finalAnimation.getNumberOfFrames() + 1000L);
    }

    public void editTextClicked(View v) {
        switch(v.getId()) {
            case R.id.absences_person_nr:
            case R.id.absences_person_name:
                this.launchPersonsActivity();
                break;
            default:
                break;
        }
    }

    private void launchPersonsActivity() {
        Intent intent = new Intent(this, PersonsActivity.class);
        activityResultLauncher.launch(intent);
    }

    //<editor-fold desc="Personen aus der ListActivity">
    @Override
    public void onActivityResult(ActivityResult result) {
        if(result.getResultCode() == RESULT_OK) {
            // A RESULT_OK result is expected to carry a data intent; requireNonNull throws if it
            // does not.
            handlePersonResult(Objects.requireNonNull(result.getData()));
        }
    }

    private void handlePersonResult(Intent data) {
        PersonTable personTab = new PersonTable(this);
        // The picked row is looked up by its "id" extra, with 0 when the extra is missing.
        PersonModel person = personTab.get(data.getLongExtra("id", 0));

        if(person != null) {
            personNr.setText(String.valueOf(person.getNr()));
            personName.setText( String.format("%s %s", person.getForename(), person.getLastname()) );

            // For BETSCHARTS a person picked from the list always needs a password, if password
            // mode is on.
            if(Settings.getProject(this) == Project.BETSCHARTS)
                Settings.setPersonPasswordRequired(this, true);

            // Picking a person saves at once, so the save button is not needed after using the
            // list.
            saveClicked();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Button-Scanner">
    /**
     * Spielt einen Ton ab
     * @param sound Ton
     */
    private void playSound(int sound) {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Scales the beep to the current music volume, e.g. stream volume 5 of 15 plays at about
        // 0.33.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        soundPool.play(sound, volume, volume, 1, 0, 1.0f);
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scanner intents arrive here; the barcode text is read from the intent by
            // BH84ScannerHelper.
            AbsencesActivity.this.handleScannedBarcode(BH84ScannerHelper.getScannedBarcode(intent));
        }
    };

    private void handleScannedBarcode(String barcode) {
        // The beep plays for every scan, even one that is not a person barcode.
        playSound(okBeep);

        // Personen-Barcodes beginnen mit "XZPE", danach folgt die Personennummer
        if (barcode != null && barcode.startsWith("XZPE")) {
            // Removes the 4-character prefix, so "XZPE1234" gives "1234".
            handlePersonScan(barcode.substring(4));
        }
    }

    private void handlePersonScan(String personString) {
        try {
            // The field is set first so the number shows even before the name arrives; a
            // non-numeric rest is only logged and leaves both fields as they were.
            setPersonNr(Integer.parseInt(personString));
            sendHttpPersonRequest(Integer.parseInt(personString));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    private void sendHttpPersonRequest(int personId) {
        JsonPersons jsonPerson = new JsonPersons(this);
        // The reply comes on a PersonCallback, which fills in only the name field.
        HttpHelper.sendRequest(jsonPerson.getRequestUrl(personId), new PersonCallback(), this);
    }
    //</editor-fold>

    //<editor-fold desc="Person: Getter & Setter">
    private void setPersonNr(int nr) {
        // Zero or negative numbers show an empty field instead of a number.
        if(nr <= 0) {
            personNr.setText("");
        }
        else {
            personNr.setText(String.valueOf(nr));
        }
    }

    private int getPersonNr() {
        try {
            // Empty or non-numeric text gives 0, which no lookup is expected to match, so
            // validation fails.
            return Integer.parseInt( personNr.getText().toString() );
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    private void setPersonName(String name) {
        personName.setText(name);
    }
    //</editor-fold>

    //<editor-fold desc="HTTP: Request-Callback">
    private class PersonCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp calls these methods off the main thread, so every view change goes through
            // runOnUiThread.
            XLog.e(AbsencesActivity.this, LogType.JSON, e);

            runOnUiThread(() -> {
                Helper.showToast(AbsencesActivity.this, R.string.refresh_failed);
                // Clears the name but keeps the scanned number, so a later save still checks the
                // number against PersonTable.
                AbsencesActivity.this.setPersonName("");
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The response body is read as text and parsed as one JSON object; the person is
                // built from it by JsonPersons.handleResponseObject.
                JSONObject json = new JSONObject(response.body().string());
                JsonPersons persons = new JsonPersons(AbsencesActivity.this);
                PersonModel person = persons.handleResponseObject(json);

                runOnUiThread(() -> AbsencesActivity.this.setPersonName(person.getForename() + " " + person.getLastname()));
            }
            catch(JSONException e) {
                // A JSON parse error is logged, shown as a toast and clears the name, the same as
                // a network failure.
                XLog.e(AbsencesActivity.this, LogType.JSON, e);

                runOnUiThread(() -> {
                    Helper.showToast(AbsencesActivity.this, Helper.getExceptionString(e));
                    AbsencesActivity.this.setPersonName("");
                });
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Listener für Passwort-Dialog">
    private class PasswordDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog passed in is the AlertDialog holding the password field; the entered text
            // is hashed before the check.
            String password = Helper.md5(((EditText) ((AlertDialog)dialog).findViewById(R.id.dialog_password_edittext)).getText().toString());
            boolean valid = AbsencesActivity.this.isPasswordValid(password);
            // The check or error animation plays whether the password was right or wrong.
            AbsencesActivity.this.startAnimation(valid);

            if(valid) {
                // The number is read from the field again, so it is the person shown when the
                // dialog is confirmed.
                AbsencesActivity.this.saveLastPerson(AbsencesActivity.this.getPersonNr());
                AbsencesActivity.this.launchAbsencesListActivity(AbsencesActivity.this.getPersonNr());
            }
        }
    }
    //</editor-fold>
}
