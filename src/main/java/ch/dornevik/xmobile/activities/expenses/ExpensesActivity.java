/*
 * Lets the user choose the person whose expenses are recorded, then opens ExpensesListActivity
 * with that person's number. The person can come from the last saved selection, from a
 * PersonsActivity result, or from a scanned barcode that also triggers a server lookup of the
 * name. Saving checks the number against PersonTable, may ask for a password, and stores the
 * choice as the last selected person. Without multi-person time recording the screen forwards at
 * once to the list for the fixed driver and closes. The scanner receiver is registered in onCreate
 * and unregistered in onDestroy, where the sound pool is also released.
 */
package ch.dornevik.xmobile.activities.expenses;

import android.app.AlertDialog;
import android.app.DialogFragment;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

public class ExpensesActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
    private static final String LOG_TAG = ExpensesActivity.class.getName();

    /**
     * Sent as the "req" extra and checked in onActivityResult; because getIntExtra falls back to 0
     * there, a result without that extra also matches this code.
     */
    private static final int REQUEST_CODE_PERSON = 0;

    private Toolbar toolbar;
    private ImageView check = null;
    private ImageView error = null;
    private EditText personNr = null;
    private EditText personName = null;

    private AnimationDrawable checkAnimation = null;
    private AnimationDrawable errorAnimation = null;

    private SoundPool soundPool = null;
    /**
     * Sound id returned by SoundPool.load, later passed to playSound for each scan.
     */
    private int okBeep;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Kept in a field so that the same instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanData = BH84ScannerHelper.getScannedBarcode(intent);
            handleScannedBarcode(scanData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses);

        // Views must be found first, because setAnimation and setPerson use them. checkForwarding
        // comes last because it may finish the activity at once.
        refViews();
        initCallback();
        initToolbar();
        setSoundPool();
        setAnimation();
        setPerson();

        // Registered before checkForwarding; if the activity finishes right away, onDestroy still
        // unregisters it.
        BH84ScannerHelper.registerReceiver(this, scanReceiver);
        checkForwarding();
    }

    private void initCallback() {
        // AndroidX requires this registration before the activity is started, which is why it is
        // done in onCreate.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    protected void onDestroy() {
        BH84ScannerHelper.unregisterReceiver(this, scanReceiver);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    private void refViews() {
        toolbar = findViewById(R.id.expenses_toolbar);
        check = findViewById(R.id.expenses_check);
        error = findViewById(R.id.expenses_error);
        personNr = findViewById(R.id.expenses_person_nr);
        personName = findViewById(R.id.expenses_person_name);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setSoundPool() {
        // Up to 10 simultaneous streams on the music stream; playSound scales volume by that same
        // stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        okBeep = soundPool.load(this, R.raw.ok_beep, 1);
    }

    private void setAnimation() {
        check.setBackgroundResource(R.drawable.check_animation);
        error.setBackgroundResource(R.drawable.error_animation);
        // The casts work only if the two drawable resources are animation lists; any other
        // drawable type would throw a ClassCastException here.
        checkAnimation = (AnimationDrawable) check.getBackground();
        errorAnimation = (AnimationDrawable) error.getBackground();
    }

    private void setPerson() {
        // If no person is stored or the stored number is not in the table, both fields stay empty.
        PersonModel personModel = new PersonTable(this).get(Settings.getLastSelectedPerson(this));
        if (personModel != null) {
            personNr.setText(String.valueOf(personModel.getNr()));
            String name = personModel.getForename() + " " + personModel.getLastname();
            personName.setText(name);
        }
    }

    /**
     * Without multi-person time recording, no person selection is offered: the fixed driver from the settings is
     * used and the expense list is opened directly.
     */
    private void checkForwarding() {
        if (!Settings.isTimerecordingWithMultiPerson(this)) {
            // finish removes this screen, so going back from the list does not return to a person
            // selection that is not used.
            launchExpensesListActivity(Settings.getLoginDriverFix(this));
            finish();
        }
    }

    private void launchExpensesListActivity(int personNr) {
        Intent i = new Intent(this, ExpensesListActivity.class);
        i.putExtra("personNr", personNr);
        startActivity(i);
    }

    /**
     * Click handler that dispatches on the view id; ids not listed are ignored.
     */
    public void buttonClicked(View view) {
        switch (view.getId()) {
            case R.id.expenses_person_erase:
                erasePerson();
                break;
            case R.id.expenses_save:
                saveClicked();
                break;
        }
    }

    private void erasePerson() {
        // Passing 0 clears the number field, since setPersonNr blanks it for any value of 0 or
        // less.
        setPersonNr(0);
        setPersonName("");
    }

    private void saveLastPerson(int nr) {
        Settings.setLastSelectedPerson(this, nr);
        // Clearing this flag after a successful selection means the next save of the same person
        // asks for no password, until a person is again picked from the list.
        Settings.setPersonPasswordRequired(this, false);
    }

    /**
     * Flow: validate the number, then either ask for the password (the dialog listener continues
     * on success) or store the person and open the list at once.
     */
    private void saveClicked() {
        if (validateInputs()) {
            if (isPasswordNeeded()) {
                showPasswordDialog(new PasswordDialogListener());
            } else {
                saveLastPerson(getPersonNr());
                launchExpensesListActivity(getPersonNr());
            }
        }
    }

    private boolean isPasswordNeeded() {
        // For this project, a password is also required only when the per-person flag set after a
        // list pick is still on.
        if (Settings.getProject(this) == Project.BETSCHARTS) {
            return isPasswordNeededBetscharts();
        }

        return Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this);
    }

    private boolean isPasswordNeededBetscharts() {
        return Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this) &&
                Settings.isPersonPasswordRequired(this);
    }

    private boolean validateInputs() {
        // An empty or non-numeric field gives 0 from getPersonNr, which is looked up like any
        // other number; no match shows the error dialog.
        if (new PersonTable(this).get(getPersonNr()) == null) {
            showAlertDialog(getString(R.string.invalid_person));
            return false;
        }
        return true;
    }

    private void showAlertDialog(String message) {
        Drawable image = getResources().getDrawable(R.drawable.ic_clear_black);
        DialogFragment alertDialog = new AlertDialogFragment(null, image,
                getString(R.string.error), message, getString(R.string.ok), "");
        alertDialog.show(getFragmentManager(), "alertDialog");
    }

    private void showPasswordDialog(DialogInterface.OnClickListener listener) {
        DialogFragment passwordDialog = new PasswordDialogFragment(listener);
        passwordDialog.show(getFragmentManager(), "passwortDialog");
    }

    /**
     * The argument is compared as given with the stored password, so the caller must pass it in
     * the same hashed form; a mismatch shows a toast.
     */
    private boolean isPasswordValid(String password) {
        PersonModel personModel = new PersonTable(this).get(getPersonNr());
        if (personModel != null && password.equals(personModel.getPassword())) {
            return true;
        }

        Helper.showToast(this, R.string.password_incorrect);
        return false;
    }

    /**
     * Starts the animation that is set by the visibility variable.
     *
     * @param visibility true to start the check animation. false to start the error animation
     */
    private void startAnimation(boolean visibility) {
        AnimationDrawable animation;
        final ImageView view;
        if (visibility) {
            view = check;
            animation = checkAnimation;
        } else {
            view = error;
            animation = errorAnimation;
        }

        view.setVisibility(View.VISIBLE);
        animation.start();
        // The hide delay assumes all frames last as long as the first; for example, 10 frames of
        // 100 ms give 10 × 100 + 1000 = 2000 ms.
        new Handler().postDelayed(() -> view.setVisibility(View.GONE),
                (long) animation.getDuration(0) * animation.getNumberOfFrames() + 1000L);
    }

    /*==========================================================================
     * PERSON SELECTION
     *==========================================================================*/
    public void editTextClicked(View view) {
        switch (view.getId()) {
            case R.id.expenses_person_nr:
            case R.id.expenses_person_name:
                launchPersonsActivity();
                break;
        }
    }

    private void launchPersonsActivity() {
        Intent i = new Intent(this, PersonsActivity.class);
        i.putExtra("req", REQUEST_CODE_PERSON);
        activityResultLauncher.launch(i);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Results with no data, such as many cancellations, are ignored.
        if (data != null && data.getIntExtra("req", 0) == REQUEST_CODE_PERSON) {
            handlePersonResult(result.getResultCode(), data);
        }
    }

    private void handlePersonResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            PersonTable personTable = new PersonTable(this);
            // The lookup uses the row id from the "id" extra rather than the person number; if the
            // extra is missing, id 0 is looked up.
            PersonModel personModel = personTable.get(data.getLongExtra("id", 0L));
            if (personModel != null) {
                personNr.setText(String.valueOf(personModel.getNr()));
                String name = personModel.getForename() + " " + personModel.getLastname();
                personName.setText(name);

                // Picking a person from the list sets this project's password flag, so the save
                // below asks for a password.
                if (Settings.getProject(this) == Project.BETSCHARTS) {
                    Settings.setPersonPasswordRequired(this, true);
                }

                // Saving at once means a list pick goes straight through validation and, if
                // needed, the password dialog.
                saveClicked();
            }
        }
    }

    /*==========================================================================
     * HANDLING OF SCANNER INPUT
     *==========================================================================*/
    private void playSound(int soundID) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The playback level follows the current music volume; for example, 5 of 15 gives about
        // 0.33 on both channels.
        float volume = actualVolume / maxVolume;
        // Priority 1, loop 0 (play once), normal rate 1.
        soundPool.play(soundID, volume, volume, 1, 0, 1f);
    }

    private void handleScannedBarcode(String scannedData) {
        // The beep plays on every broadcast, even when no barcode could be read.
        playSound(okBeep);
        if (scannedData == null) {
            return;
        }

        // Person barcodes carry a 4-character prefix followed by the person number
        if (scannedData.startsWith("XZPE")) {
            // For example, "XZPE123" gives "123"; scans with any other prefix are ignored.
            handlePersonScan(scannedData.substring(4));
        }
    }

    private void handlePersonScan(String nr) {
        try {
            // A non-numeric suffix is only logged; the field and any earlier person stay as they
            // were and no request is sent.
            setPersonNr(Integer.parseInt(nr));
            // The number is shown at once, and the name is filled in later by PersonCallback when
            // the server answers.
            sendHttpPersonRequest(Integer.parseInt(nr));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    private void sendHttpPersonRequest(int nr) {
        JsonPersons jsonPersons = new JsonPersons(this);
        String requestUrl = jsonPersons.getRequestUrl(nr);
        HttpHelper.sendRequest(requestUrl, new PersonCallback(), this);
    }

    private void setPersonNr(int nr) {
        // Zero and negative numbers are treated as no person and blank the field.
        if (nr <= 0) {
            personNr.setText("");
        } else {
            personNr.setText(String.valueOf(nr));
        }
    }

    private int getPersonNr() {
        try {
            // An empty field or text that is not a number gives 0, for example "" → 0.
            return Integer.parseInt(personNr.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setPersonName(String name) {
        personName.setText(name);
    }

    /*==========================================================================
     * CALLBACKS
     *==========================================================================*/
    private class PersonCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(ExpensesActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(ExpensesActivity.this, R.string.refresh_failed);
                setPersonName("");
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // requireNonNull throws if the response has no body; an IOException from string()
                // is not caught here and leaves through the throws clause.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());

                JsonPersons jsonPersons = new JsonPersons(ExpensesActivity.this);
                PersonModel model = jsonPersons.handleResponseObject(jsonObject);
                runOnUiThread(() -> setPersonName(model.getForename() + " " + model.getLastname()));
            } catch (JSONException e) {
                XLog.e(ExpensesActivity.this, LogType.JSON, e);
                runOnUiThread(() -> {
                    Helper.showToast(ExpensesActivity.this, Helper.getExceptionString(e));
                    setPersonName("");
                });
            }
        }
    }

    private class PasswordDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The cast assumes the dialog is the AlertDialog built by PasswordDialogFragment,
            // which holds the password field.
            AlertDialog dlg = (AlertDialog) dialog;
            EditText passwordEntered = dlg.findViewById(R.id.dialog_password_edittext);
            // The entered text is hashed with Helper.md5 before comparison, so the stored password
            // is expected in that same form.
            String password = Helper.md5(passwordEntered.getText().toString());
            // Plays the check animation on a match and the error animation otherwise; only a match
            // then stores the person and opens the list.
            startAnimation(isPasswordValid(password));

            if (isPasswordValid(password)) {
                saveLastPerson(getPersonNr());
                launchExpensesListActivity(getPersonNr());
            }
        }
    }
}
