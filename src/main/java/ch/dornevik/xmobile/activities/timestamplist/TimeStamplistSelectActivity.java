/*
 * Lets the user choose a person for time recording and then opens the time-stamp overview for that
 * person's number. A person can be chosen by tapping the person fields, which opens a picker; by
 * scanning a barcode; or by keeping the last saved selection, which onCreate restores. A picker
 * result and the save button both go through saveClicked. It checks that the number exists in the
 * local person table and, when the settings require it, asks for a password and compares its MD5
 * hash with the stored one. When multi-person recording is off, onCreate skips all of this, opens
 * the overview for the fixed login driver and finishes.
 */
package ch.dornevik.xmobile.activities.timestamplist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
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

public class TimeStamplistSelectActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

	/**
	 * Sent as the "req" extra to the person picker. onActivityResult also treats a result with no
	 * "req" extra as this code.
	 */
	private static final int REQUEST_CODE_PERSON = 0;
	private ActivityResultLauncher<Intent> activityResultLauncher;

	private Toolbar toolbar;
	private ImageView check = null;
	private ImageView error = null;

	private EditText personNr = null;
	private EditText personName = null;

	private int okBeep;

	private AnimationDrawable checkAnimation = null;
	private AnimationDrawable errorAnimation = null;

	private SoundPool soundPool = null;

	/**
	 * Receives scanner broadcasts for as long as the activity lives: it is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleScannedBarcode(BH84ScannerHelper.getScannedBarcode(intent));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerecordings);

		refViews();
		initToolbar();
		setSoundPool();
		setAnimation();
		setPerson();
		// registerForActivityResult must run before the activity is started, so the launcher is
		// created here in onCreate rather than on first use.
		initCallback();
		BH84ScannerHelper.registerReceiver(this, scanReceiver);
        // Runs last, so even when it finishes the activity at once, the receiver and launcher are
        // already registered and onDestroy releases them as usual.
        checkForwarding();
	}

	private void initCallback() {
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
		toolbar = findViewById(R.id.timerecordings_toolbar);
		check = findViewById(R.id.timerecordings_check);
		error = findViewById(R.id.timerecordings_error);
		personNr = findViewById(R.id.timerecordings_person_nr);
		personName = findViewById(R.id.timerecordings_person_name);
	}

	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	private void setSoundPool() {
		// Allows up to 10 simultaneous streams on the music stream. okBeep keeps the loaded sample
		// id that playSound later plays.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		okBeep = soundPool.load(this, R.raw.ok_beep, 1);
	}

	private void setAnimation() {
		check.setBackgroundResource(R.drawable.check_animation);
		error.setBackgroundResource(R.drawable.error_animation);

		// These casts only work because the two background resources set just above are animation
		// lists.
		checkAnimation = (AnimationDrawable) check.getBackground();
		errorAnimation = (AnimationDrawable) error.getBackground();
	}

	private void checkForwarding() {
		if(!Settings.isTimerecordingWithMultiPerson(this)) {
			// Without multi-person mode there is nothing to choose, so the selection screen is
			// replaced by the overview for the fixed driver number.
			launchTimerecordingsListActivity(Settings.getLoginDriverFix(this));
			finish();
		}
	}

	private void setPerson() {
		PersonTable table = new PersonTable(this);
		// Restores the last saved selection. If no person is found for that number, both fields
		// stay empty.
		PersonModel person = table.get(Settings.getLastSelectedPerson(this));
        if (person != null) {
            personNr.setText(String.valueOf(person.getNr()));
            personName.setText(String.format("%s %s", person.getForename(), person.getLastname()));
        }
	}

	private void launchTimerecordingsListActivity(int nr) {
		Intent intent = new Intent(this, TimeStamplistOverviewActivity.class);
		intent.putExtra("personNr", nr);
		startActivity(intent);
	}

	/**
	 * Dispatches on the clicked view's id. Any other id is ignored.
	 */
	public void buttonClicked(View view) {
        switch (view.getId()) {
            case R.id.timerecordings_person_erase:
                erasePerson();
                break;
            case R.id.timerecordings_save:
                saveClicked();
                break;
        }
	}

	private void erasePerson() {
		// setPersonNr shows nothing for values of 0 or less, so this clears the number field.
		setPersonNr(0);
		setPersonName("");
	}

	/**
	 * Nothing happens unless validation passes. Without a password requirement, the selection is
	 * saved and the overview opens right away; otherwise PasswordDialogListener finishes the same
	 * two steps after a correct password.
	 */
	private void saveClicked() {
		if (validateInputs()) {
			if (isPasswordNeeded()) {
                showPasswordDialog(new PasswordDialogListener());
			} else {
                saveLastPerson(getPersonNr());
				launchTimerecordingsListActivity(getPersonNr());
			}
		}
	}

	private void saveLastPerson(int nr) {
		Settings.setLastSelectedPerson(this, nr);
		// Clearing the flag means that, on the Betscharts project, only a fresh picker choice will
		// ask for the password again.
		Settings.setPersonPasswordRequired(this, false);
	}

	/**
	 * Example: on Betscharts, with multi-person and password both enabled but the per-person flag
	 * false, no dialog appears. On any other project the dialog appears whenever both settings are
	 * on.
	 */
	private boolean isPasswordNeeded() {
		if (Settings.getProject(this) == Project.BETSCHARTS)
			return isPasswordNeededBetscharts();

		return Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this);
	}

	private boolean isPasswordNeededBetscharts() {
		return Settings.isTimerecordingWithMultiPerson(TimeStamplistSelectActivity.this) &&
				Settings.isTimerecordingWithPassword(TimeStamplistSelectActivity.this) &&
				Settings.isPersonPasswordRequired(TimeStamplistSelectActivity.this);
	}


	private boolean validateInputs() {
		// An empty or non-numeric field reaches this lookup as number 0.
		PersonModel person = new PersonTable(this).get(getPersonNr());
		if (person == null) {
			showAlertDialog(getString(R.string.invalid_person));
			return false;
		}
		return true;
	}

	private void showAlertDialog(String message) {
		new AlertDialogFragment(null, getResources().getDrawable(R.drawable.ic_clear_black), getString(R.string.error),
				message, getString(R.string.ok), "").show(getFragmentManager(), "alertDialog");
	}

	private void showPasswordDialog(DialogInterface.OnClickListener listener) {
		new PasswordDialogFragment(listener).show(getFragmentManager(), "passwortDialog");
	}


	/**
	 * Expects the password already MD5-hashed, because the listener hashes it before comparing
	 * with the stored value. A missing person counts as a wrong password and also shows the toast.
	 */
	private boolean isPasswordValid(String password) {
		PersonModel person = new PersonTable(this).get(getPersonNr());
		if (person != null && password.equals(person.getPassword())) {
			return true;
		}

		Helper.showToast(this, R.string.password_incorrect);
		return false;
	}

	private void startAnimation(boolean success) {
		final ImageView view;
		final AnimationDrawable animation;

		if (success) {
			view = check;
			animation = checkAnimation;
		} else {
			view = error;
			animation = errorAnimation;
		}
		view.setVisibility(View.VISIBLE);
		animation.start();

		Handler handler = new Handler();
		// Hides the image once every frame has played plus one second, taking the first frame's
		// duration for all frames. For example, 10 frames of 50 ms are hidden after 1500 ms.
		handler.postDelayed(() -> view.setVisibility(View.GONE), (long) animation.getDuration(0) * animation.getNumberOfFrames() + 1000L);
	}

	public void editTextClicked(View view) {
		switch (view.getId()) {
			case R.id.timerecordings_person_nr:
			case R.id.timerecordings_person_name:
				// Tapping either field opens the picker instead of allowing free text entry.
				launchPersonsActivity();
				break;
		}
	}

	private void launchPersonsActivity() {
		Intent intent = new Intent(this, PersonsActivity.class);
		intent.putExtra("req", REQUEST_CODE_PERSON);
		activityResultLauncher.launch(intent);
	}

	@Override
	public void onActivityResult(ActivityResult result) {
		Intent data = result.getData();
		int returnCode = result.getResultCode();

		// Results that carry no intent are dropped, even though a cancel could also arrive this
		// way.
		if (data != null && data.getIntExtra("req", REQUEST_CODE_PERSON) == REQUEST_CODE_PERSON)
			handlePersonResult(returnCode, data);
	}

	private void handlePersonResult(int returnCode, Intent returnIntent) {
		// -1 is Activity.RESULT_OK. The picker returns the person's table id as a long "id" extra,
		// not the person number.
		if (returnCode == -1) {
			PersonModel person = new PersonTable(this).get(returnIntent.getLongExtra("id", 0L));

            if (person != null) {
                personNr.setText(String.valueOf(person.getNr()));
                personName.setText(String.format("%s %s", person.getForename(), person.getLastname()));

                if (Settings.getProject(this) == Project.BETSCHARTS)
                    Settings.setPersonPasswordRequired(this, true);

                // Goes on as if Save had been pressed, so picking a person may open the overview
                // straight away.
                saveClicked();
            }
		}
	}

	private void playSound(int id) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Scales playback to the current music volume relative to its maximum. For example, 7 of
		// 15 gives about 0.47.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(id, volume, volume, 1, 0, 1f);
	}

	private void handleScannedBarcode(String code) {
		// The beep plays for every scan, including codes that are then ignored.
		playSound(okBeep);

		// Only codes with the "XZPE" prefix count as person scans; the rest is the number, so
		// "XZPE123" gives 123.
		if(code != null && code.startsWith("XZPE")) {
			handlePersonScan(code.substring(4));
		}
	}

	private void handlePersonScan(String nr) {
		try {
			// If parsing fails, the error is only logged and neither the field nor the server is
			// touched.
			setPersonNr(Integer.parseInt(nr));
			sendHttpPersonRequest(Integer.parseInt(nr));
		} catch (NumberFormatException e) {
			XLog.e(this, LogType.GENERAL, e);
		}
	}

	private void sendHttpPersonRequest(int nr) {
		JsonPersons persons = new JsonPersons(this);
		// The request runs asynchronously. PersonCallback fills in the name, but the selection is
		// not saved or validated here.
		HttpHelper.sendRequest(persons.getRequestUrl(nr), new PersonCallback(), this);
	}

	private void setPersonNr(int nr) {
		if(nr <= 0)
			personNr.setText("");
		else
			personNr.setText(String.valueOf(nr));
	}

	/**
	 * Returns 0 for empty or non-numeric text, which later lookups treat as an ordinary number.
	 */
	private int getPersonNr() {
		try {
			return Integer.parseInt(personNr.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setPersonName(String name) {
		personName.setText(name);
	}


	/**
	 * OkHttp calls these methods off the UI thread, so every view change is posted through
	 * runOnUiThread.
	 */
	private class PersonCallback implements Callback {
		@Override
		public void onFailure(@NonNull Call call, @NonNull IOException e) {
			XLog.e(TimeStamplistSelectActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(TimeStamplistSelectActivity.this, R.string.refresh_failed);
				// Clears only the name. The scanned number stays in its field.
				setPersonName("");
			});
		}

		@Override
		public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
			try {
				JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
				JsonPersons jsonPersons = new JsonPersons(TimeStamplistSelectActivity.this);
				PersonModel person = jsonPersons.handleResponseObject(json);

				// Updates only the displayed name. The number set at scan time is left as is.
				runOnUiThread(() -> setPersonName(person.getForename() + " " + person.getLastname()));
			} catch (JSONException e) {
				XLog.e(TimeStamplistSelectActivity.this, LogType.JSON, e);
				runOnUiThread(() -> {
					Helper.showToast(TimeStamplistSelectActivity.this, Helper.getExceptionString(e));
					setPersonName("");
				});
			}
		}
	}

	private class PasswordDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the text from the dialog's own password field and hashes it before checking.
			EditText editText = ((AlertDialog) dialog).findViewById(R.id.dialog_password_edittext);
			String password = Helper.md5(editText.getText().toString());
			boolean valid = isPasswordValid(password);
			// Plays the check or the error animation depending on the result. Only a valid
			// password saves the selection and moves on.
			startAnimation(valid);

			if (valid) {
                saveLastPerson(getPersonNr());
                launchTimerecordingsListActivity(getPersonNr());
			}
		}
	}
}
