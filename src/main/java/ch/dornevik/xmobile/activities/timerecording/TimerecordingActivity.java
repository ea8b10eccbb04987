/*
 * Drives a time-recording screen with come, go and project-change buttons. The user picks or scans
 * a person, project and time type. Each button press validates those fields, may ask for a
 * password, writes a stamp row to the local timerecording table and plays a short
 * overlay-then-check animation. For some configured Project values, the come/go buttons are
 * coloured from the person's latest stamp: fetched from the server and weighed against unsent
 * local rows when online, or read from the local table when offline. Picker results, barcode scans
 * and server lookups all write the same EditTexts, and every getter parses those fields back, so
 * the visible number fields are the state each action works from.
 */
package ch.dornevik.xmobile.activities.timerecording;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.PersonsActivity;
import ch.dornevik.xmobile.activities.general.ProjectsActivity;
import ch.dornevik.xmobile.activities.general.TimeTypesActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.ProjectTable;
import ch.dornevik.xmobile.databasehandler.TimeTypeTable;
import ch.dornevik.xmobile.databasehandler.TimerecordingTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.databasehandler.model.ProjectModel;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;
import ch.dornevik.xmobile.databasehandler.model.TimerecordingModel;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.dialogs.PasswordDialogFragment;
import ch.dornevik.xmobile.helper.BH84ScannerHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonPersons;
import ch.dornevik.xmobile.json.packages.JsonProjects;
import ch.dornevik.xmobile.json.packages.JsonTimerecordingStamps;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.threads.gps.GPS;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.helper.OrderHandlingHelper;
import ch.dornevik.xmobile.module.timerecording.Timerecording;
import ch.dornevik.xmobile.module.timerecording.enums.TimeType;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsStampModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the callback of the result launcher, so every picker result arrives in
 * onActivityResult below.
 */
public class TimerecordingActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

	private final static String LOG_TAG = TimerecordingActivity.class.getName();
	/**
	 * Request codes travel as the "req" extra in both directions; the picker has to put it back
	 * into its result Intent for the result to be routed.
	 */
	private final static int REQUEST_CODE_PERSON = 0;
	public final static int REQUEST_CODE_PROJECT = 1;
	private final static int REQUEST_CODE_TIMETYPE = 2;

	private RelativeLayout overlay = null;
	private ImageView check = null;
	private ImageView error = null;
	private AnimationDrawable checkAnimation = null;
	private AnimationDrawable errorAnimation = null;
	private SoundPool soundPool = null;
	private Button btnTimerecordingCome;
	private Button btnTimerecordingGo;
	private LinearLayout personWrapper;
	private LinearLayout projectWrapper;
	private LinearLayout timetypeWrapper;
	private EditText etPersonNr;
	private EditText etPersonName;
	private EditText etProjectNr;
	private EditText etProjectName;
	private EditText etTimetypeNr;
	private EditText etTimetypeName;
	private Toolbar toolbar;

	/**
	 * Sound ID returned by SoundPool.load, passed to playSound on each scan.
	 */
	private int okBeep;

	private ActivityResultLauncher<Intent> activityResultLauncher;

	/**
	 * Each scan broadcast is decoded by the scanner helper and handed to handleScannedBarcode; it
	 * is registered at the end of onCreate and unregistered in onDestroy.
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
		setContentView(R.layout.timerecording);

		// refViews has to run first because every later step reads the fields it fills.
		// setPersonFromSettings has to precede the status load because getTimeentriesSetStatus
		// reads the person number back out of etPersonNr.
		refViews();
		initToolbar();
		setSoundPool();
		setVisibility();
		setAnimation();
		setPersonFromSettings();
		// registerForActivityResult is only allowed before the activity is started, so the
		// launcher is created here rather than on the first click.
		initCallback();
		// Only these Project values colour the come/go buttons from stamp history; for all others
		// the buttons keep their layout state.
		if (Settings.getProject(this) == Project.BETSCHARTS || Settings.getProject(this) == Project.AMSLER) getTimeentriesSetStatus();
		checkProjectFromIntent();

		BH84ScannerHelper.registerReceiver(this, scanReceiver);
	}

	private void initCallback() {
		activityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				this
		);
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed before super.onDestroy and the sound pool released so neither
		// outlives the activity.
		BH84ScannerHelper.unregisterReceiver(this, scanReceiver);
		soundPool.release();
		super.onDestroy();
	}

	private void refViews() {
		btnTimerecordingCome = (Button) findViewById(R.id.timerecording_come);
		btnTimerecordingGo = (Button) findViewById(R.id.timerecording_go);
		toolbar = findViewById(R.id.timerecording_toolbar);
		overlay = (RelativeLayout) findViewById(R.id.timerecording_overlay);
		check = (ImageView) findViewById(R.id.timerecording_check);
		error = (ImageView) findViewById(R.id.timerecording_error);
		personWrapper = findViewById(R.id.timerecording_person_wrapper);
		timetypeWrapper = findViewById(R.id.timerecording_timetype_wrapper);
		projectWrapper = findViewById(R.id.timerecording_project_wrapper);
		etPersonNr = findViewById(R.id.timerecording_person_nr);
		etPersonName = findViewById(R.id.timerecording_person_name);
		etTimetypeNr = findViewById(R.id.timerecording_timetype_nr);
		etTimetypeName = findViewById(R.id.timerecording_timetype_name);
		etProjectNr = findViewById(R.id.timerecording_project_nr);
		etProjectName = findViewById(R.id.timerecording_project_name);
	}

	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	/**
	 * Allows up to 10 simultaneous streams on the music stream; the ID that load returns is kept
	 * in okBeep.
	 */
	private void setSoundPool() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		okBeep = soundPool.load(this, R.raw.ok_beep, 1);
	}

	private void setVisibility() {
		setVisibilityPerson();
		setVisibilityTimetype();
		setVisibilityProject();
	}

	/**
	 * Person number 0 disables both buttons. When online, the latest server stamp is requested and
	 * StampsCallback recolours later. When offline, the time type of the person's latest local row
	 * decides.
	 */
	private void getTimeentriesSetStatus() {
        if (getPersonNr() == 0) setComeGoButton(null);
		else if (Helper.isOnline(this)) {
			// The unsent-row check runs before the request so StampsCallback knows whether to
			// weigh the server stamp against the local one.
			loadLastStamps(getPersonNr(), checkDatabaseOfNotSendStamps(getPersonNr()));
			// Runs right after the request is queued, so until the response arrives both buttons
			// are enabled and both coloured.
			setComeGoButton(TimeType.UNDEFINED);
		} else {
			setComeGoButton(new TimerecordingTable(this).getModelFromPerson(getPersonNr()).getTimeType());
		}
	}

	/**
	 * Both buttons are first reset to disabled and grey, so null leaves them that way; any
	 * non-null type enables both, and the colour only marks the expected next action. Example:
	 * after COME, come stays grey and go turns red; after GO, come is green and go grey.
	 */
	private void setComeGoButton(TimeType timetype) {
		btnTimerecordingGo.setEnabled(false);
		btnTimerecordingCome.setEnabled(false);
		btnTimerecordingCome.setBackgroundColor(Color.LTGRAY);
		btnTimerecordingGo.setBackgroundColor(Color.LTGRAY);
		if (timetype == null) return;
		btnTimerecordingGo.setEnabled(true);
		btnTimerecordingCome.setEnabled(true);
		switch (timetype) {
			case COME:
				btnTimerecordingCome.setBackgroundColor(Color.LTGRAY);
				btnTimerecordingGo.setBackgroundColor(getResources().getColor(R.color.dornevik_red));
				break;
			case GO:
				btnTimerecordingCome.setBackgroundColor(getResources().getColor(R.color.dornevik_green));
				btnTimerecordingGo.setBackgroundColor(Color.LTGRAY);
				break;
			case PROJECTCHANGE:
			// PROJECTCHANGE and UNDEFINED colour both buttons, since neither settles whether the
			// person is present.
			case UNDEFINED:
				btnTimerecordingCome.setBackgroundColor(getResources().getColor(R.color.dornevik_green));
				btnTimerecordingGo.setBackgroundColor(getResources().getColor(R.color.dornevik_red));
				break;
		}
	}

	/**
	 * True when the local table reports rows for this person; the flag is carried through
	 * StampsCallback into refreshStamps.
	 */
	private boolean checkDatabaseOfNotSendStamps(int personNr) {
		TimerecordingTable timerecordingTable = new TimerecordingTable(this);
		return timerecordingTable.checkTimeRecordEntriesOfPerson(personNr);
	}

	/**
	 * The answer comes back later in StampsCallback, which carries the unsent-rows flag along.
	 */
	private void loadLastStamps(int personNr, boolean databaseEntries) {
		JsonTimerecordingStamps jsonTimerecordingStamps = new JsonTimerecordingStamps(this);

		HttpHelper.sendRequest(
				jsonTimerecordingStamps.getUrlLastTimeStamp(personNr),
				new StampsCallback(databaseEntries),
				this
		);
	}

	/**
	 * The drawables are set as backgrounds first so getBackground returns them as
	 * AnimationDrawables for startAnimation.
	 */
	private void setAnimation() {
		check.setBackgroundResource(R.drawable.check_animation);
		error.setBackgroundResource(R.drawable.error_animation);
		checkAnimation = (AnimationDrawable) check.getBackground();
		errorAnimation = (AnimationDrawable) error.getBackground();
	}

	private void setVisibilityPerson() {
		// Single-person mode hides the person fields, but the number field may still hold the
		// saved person from setPersonFromSettings.
		if (!Settings.isTimerecordingWithMultiPerson(this)) {
			personWrapper.setVisibility(View.GONE);
		}
	}

	private void setVisibilityTimetype() {
		// Time type fields are shown for one Project value only, the same one whose COME press
		// requires a time type in validateInputs.
		if (Settings.getProject(this) != Project.STIFFLER) {
			timetypeWrapper.setVisibility(View.GONE);
		}
	}

	private void setVisibilityProject() {
		if (!Timerecording.isWithProject(this)) {
			projectWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * A caller can pass a project number in the "etProjectNr" extra; only positive values trigger
	 * the server lookup, which fills the name field through ProjectCallback.
	 */
	private void checkProjectFromIntent() {
		if (getProjectNrFromIntent() > 0) {
			handleProjectFromIntent(getProjectNrFromIntent());
		}
	}

	private int getProjectNrFromIntent() {
		return getIntent().getIntExtra("etProjectNr", 0);
	}

	/**
	 * Restores the person stored by saveLastPerson; if the table has no such row, nothing is
	 * filled.
	 */
	private void setPersonFromSettings() {
		int lastSelectedPerson = Settings.getLastSelectedPerson(this);
		PersonTable personTable = new PersonTable(this);
		PersonModel personModel = personTable.get(lastSelectedPerson);
		if (personModel != null) {
			etPersonNr.setText(String.valueOf(personModel.getNr()));
			etPersonName.setText(String.format("%s %s", personModel.getForename(), personModel.getLastname()));
		}
	}

	/**
	 * Click handler wired from the layout; IDs not listed here are ignored.
	 */
	public void buttonClicked(View view) {
		switch (view.getId()) {
			case R.id.timerecording_come:
				timerecordingCome();
				break;
			case R.id.timerecording_go:
				timerecordingGo();
				break;
			case R.id.timerecording_person_erase:
				erasePerson();
				break;
			case R.id.timerecording_projectchange:
				timerecordingProjectChange();
				break;
			case R.id.timerecording_project_erase:
				eraseProject();
				break;
			case R.id.timerecording_timetype_erase:
				eraseTimetype();
				break;
		}
	}

	/**
	 * Validates, then either opens the password dialog, whose listener finishes the insert, or
	 * inserts at once.
	 */
	private void timerecordingCome() {
		if (!validateInputs(TimeType.COME)) return;
		if (isPasswordNeeded()) {
			showPasswordDialog(new PasswordDialogListenerCome());
		}
		else {
			// saveLastPerson also clears the password-required flag, so the next press is not
			// forced to ask again.
			saveLastPerson(getPersonNr());
			insertTimerecordingCome(true);
			// Refreshes the buttons after the insert; when online this queues a new server request
			// and shows the UNDEFINED colours until it answers.
			if (Settings.getProject(this) == Project.BETSCHARTS || Settings.getProject(this) == Project.AMSLER) getTimeentriesSetStatus();
		}
	}

	/**
	 * withStartAnimation doubles as the success flag. True shows the check animation and writes a
	 * COME row. False, after a wrong password, shows only the error animation and writes nothing.
	 */
	private void insertTimerecordingCome(boolean withStartAnimation) {
		startTimerecording(withStartAnimation);
		if (withStartAnimation) {
			saveLastPerson(getPersonNr());
			insert(TimeType.COME);
			setComeGoButton(TimeType.COME);
			Helper.showToastLong(this, getPersonNr() != 0 ? getPersonName() + " " + getString(R.string.is_now_present) : getString(R.string.present));
			// For one Project value, COME passes DetailState.PAUSE_BEENDEN for the active order
			// and GO passes DetailState.PAUSE.
			if (Settings.getProject(this) == Project.STIFFLER) setChangeStateOnActiveOrder(DetailState.PAUSE_BEENDEN);
		}
	}

	private void timerecordingGo() {
		if (!validateInputs(TimeType.GO)) return;
		if (isPasswordNeeded()) {
			showPasswordDialog(new PasswordDialogListenerGo());
		} else {
			saveLastPerson(getPersonNr());
			insertTimerecordingGo(true);
			if (Settings.getProject(this) == Project.BETSCHARTS || Settings.getProject(this) == Project.AMSLER) getTimeentriesSetStatus();
		}
	}

	private void insertTimerecordingGo(boolean withStartAnimation) {
		startTimerecording(withStartAnimation);
		if (withStartAnimation) {
			saveLastPerson(getPersonNr());
			insert(TimeType.GO);
			setComeGoButton(TimeType.GO);
			Helper.showToastLong(this, getPersonNr() != 0 ? getPersonName() + " " + getString(R.string.is_now_absent) : getString(R.string.absent));
			if (Settings.getProject(this) == Project.STIFFLER) setChangeStateOnActiveOrder(DetailState.PAUSE);
		}
	}

	/**
	 * Returns without change when there is no active order; each of the two DetailState values
	 * maps to one OrderHandlingHelper call, and any other value is ignored.
	 */
	private void setChangeStateOnActiveOrder(DetailState detailState) {
		OrderTable orderTable = new OrderTable(this);
		OrderModel orderModel = orderTable.getActiveOrder();
		if (orderModel == null) return;
		if (detailState == DetailState.PAUSE_BEENDEN) {
			OrderHandlingHelper.updateOrderPauseBeendenState(this, orderModel);
		}
		if (detailState == DetailState.PAUSE) {
			OrderHandlingHelper.setOrderPauseState(this, orderModel);
		}
	}

	/**
	 * Unlike come and go, a project change never refreshes the come/go button state.
	 */
	private void timerecordingProjectChange() {
		if (!validateInputs(TimeType.PROJECTCHANGE)) return;
		if (isPasswordNeeded()) {
			showPasswordDialog(new PasswordDialogListenerProjectChange());
		}
		else {
			saveLastPerson(getPersonNr());
			insertTimerecordingProjectChange(true);
		}
	}

	private void insertTimerecordingProjectChange(boolean withStartAnimation) {
		startTimerecording(withStartAnimation);
		if (withStartAnimation) {
			saveLastPerson(getPersonNr());
			insert(TimeType.PROJECTCHANGE);
			Helper.showToastLong(this, getPersonNr() != 0 ? getPersonName() + " " + getString(R.string.has_changed_the_project) : getString(R.string.project_changed));
		}
	}

	/**
	 * Each Project value has its own rule. One checks the remembered password against the person's
	 * stored one, so a still-valid remembered password skips the dialog. Another asks only while
	 * the password-required flag is also set. All others ask whenever the multi-person and
	 * password settings are both on.
	 */
	private boolean isPasswordNeeded() {
		if (Settings.getProject(this) == Project.AMSLER) {
			// isPasswordValid also shows the incorrect-password toast, so a failing remembered
			// password shows that toast before the dialog opens.
			return !isPasswordValid(Settings.getPersonPasswordRemember(this));
		} else if (Settings.getProject(this) == Project.BETSCHARTS) {
			return isPasswordNeededRemember();
		}
		return (Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this));
	}

	/**
	 * For one Project value the flag is set after a person is picked from the list; saveLastPerson
	 * clears it after a stamp.
	 */
	private boolean isPasswordNeededRemember() {
		return Settings.isTimerecordingWithMultiPerson(this) && Settings.isTimerecordingWithPassword(this) && Settings.isPersonPasswordRequired(this);
	}

	/**
	 * Clears only the text; setPersonNr(0) skips the status refresh, so the buttons keep their
	 * current colours.
	 */
	private void erasePerson() {
		setPersonNr(0);
		setPersonName("");
	}

	private void eraseTimetype() {
		setTimetypeNr(0);
		setTimetypeName();
	}

	private void eraseProject() {
		setProjectNr(0);
		setProjectName("");
	}

	/**
	 * Resetting the password-required flag here is why every successful stamp path calls this
	 * method.
	 */
	private void saveLastPerson(int personNr) {
		Settings.setLastSelectedPerson(this, personNr);
		Settings.setPersonPasswordRequired(this, false);
	}

	/**
	 * Checks run in this order, and the first failure shows its own error dialog and returns
	 * false. Example: with mandatory projects and no project entered, GO passes, but the same
	 * press as COME fails with project_is_missing.
	 */
	private boolean validateInputs(TimeType timeType) {
		PersonTable personTable = new PersonTable(this);
		PersonModel personModel = personTable.get(getPersonNr());
		// Only multi-person mode demands a known person; in single-person mode person 0 is
		// accepted.
		if (Settings.isTimerecordingWithMultiPerson(this) && personModel == null) {
			showErrorDialog(getString(R.string.invalid_person));
			return false;
		}
		// A project change always needs a project, whatever the project settings say.
		if (timeType == TimeType.PROJECTCHANGE && getProjectNr() <= 0) {
			showErrorDialog(getString(R.string.invalid_project));
			return false;
		}
		if (Timerecording.isWithProject(this) && Timerecording.isProjectMandatory(this) && getProjectNr() <= 0 && timeType != TimeType.GO) {
			showErrorDialog(getString(R.string.project_is_missing));
			return false;
		}
		if (Settings.getProject(this) == Project.STIFFLER && timeType == TimeType.COME && getTimetypeNr() <= 0) {
			showErrorDialog(getString(R.string.timetype_missing));
			return false;
		}
		return true;
	}

	private void showErrorDialog(String message) {
		new InfoDialog(this)
				.setTopColorRes(R.color.dornevik_red)
				.setIcon(R.drawable.ic_error_outline_white)
				.setTitle(R.string.error)
				.setMessage(message == null ? "" : message)
				.show();
	}

	/**
	 * The listener receives the dialog, from which the password field is read.
	 */
	private void showPasswordDialog(DialogInterface.OnClickListener listener) {
		PasswordDialogFragment passwordDialog = new PasswordDialogFragment(listener);
		passwordDialog.show(getFragmentManager(), "passwortDialog");
	}

	/**
	 * Compares against the stored password of the person currently in etPersonNr; if no person
	 * matches, the result is invalid.
	 */
	private boolean isPasswordValid(String password) {
		PersonTable personTable = new PersonTable(this);
		PersonModel personModel = personTable.get(getPersonNr());
		if (personModel != null && password.equals(personModel.getPassword())) {
			return true;
		}
		else {
			Helper.showToast(this, R.string.password_incorrect);
		}
		return false;
	}

	/**
	 * The overlay covers the screen for about 800 ms. The sleep runs on a new thread so the UI
	 * thread stays free, and the result animation is posted back to the UI thread.
	 */
	private void startTimerecording(boolean withStartAnimation) {
		setOverlayVisibility(View.VISIBLE);

		new Thread(() -> {
			Helper.sleep(800);
			finishTimerecording(withStartAnimation);
		}).start();
	}

	private void finishTimerecording(boolean withStartAnimation) {
		runOnUiThread(() -> {
			setOverlayVisibility(View.GONE);
			startAnimation(withStartAnimation);
		});
	}

	/**
	 * Shows the check or the error image and hides it once the animation has run, plus one second.
	 * Example: 20 frames, with a first frame of 50 ms, give a delay of 1000 + 50 × 20 = 2000 ms.
	 */
	private void startAnimation(boolean withStartAnimation) {
		ImageView target;
		AnimationDrawable animation;

		if (withStartAnimation) {
			target = check;
			animation = checkAnimation;
		}
		else {
			target = error;
			animation = errorAnimation;
		}

		target.setVisibility(View.VISIBLE);
		animation.start();

		new Handler().postDelayed(() -> target.setVisibility(View.GONE), 1000 + ((long) animation.getDuration(0) *animation.getNumberOfFrames()));
	}

	/**
	 * Builds one stamp row from the current fields. Empty number fields are stored as 0, and the
	 * wall-clock time in milliseconds is the stamp time.
	 */
	private void insert(TimeType timeType) {
		TimerecordingModel timerecordingModel = new TimerecordingModel();
		timerecordingModel.setTimeType(timeType);
		timerecordingModel.setPersonNr(getPersonNr());
		timerecordingModel.setTimetypeNr(getTimetypeNr());
		timerecordingModel.setProjectNr(getProjectNr());
		timerecordingModel.setTimestamp(System.currentTimeMillis());

		// Without a last known location, the coordinates and GPS time are left unset and the stamp
		// is still written.
		if (Settings.isTimerecordingWithGPS(this)) {
			Location lastKnownPosition = GPS.getLastKnownLocation(this);
			if (lastKnownPosition != null) {
				timerecordingModel.setLatitude((float) lastKnownPosition.getLatitude());
				timerecordingModel.setLongitude((float) lastKnownPosition.getLongitude());
				timerecordingModel.setGpsTimestamp(lastKnownPosition.getTime());
			}
		}

		TimerecordingTable timerecordingTable = new TimerecordingTable(this);
		timerecordingTable.insert(timerecordingModel);
	}

	/**
	 * A click on either the number or the name field opens the matching picker, whose result lands
	 * in onActivityResult.
	 */
	public void editTextClicked(View view) {
		switch (view.getId()) {
			case R.id.timerecording_person_name:
			case R.id.timerecording_person_nr:
				launchPersonsActivity();
				break;
			case R.id.timerecording_project_name:
			case R.id.timerecording_project_nr:
				launchProjectsActivity();
				break;
			case R.id.timerecording_timetype_nr:
			case R.id.timerecording_timetype_name:
				launchTimetypeActivity();
				break;
		}
	}

	private void launchPersonsActivity() {
		Intent intent = new Intent(this, PersonsActivity.class);
		intent.putExtra("req", REQUEST_CODE_PERSON);
		activityResultLauncher.launch(intent);
	}

	private void launchTimetypeActivity() {
		Intent intent = new Intent(this, TimeTypesActivity.class);
		// "work" is passed to the time type picker alongside the request code.
		intent.putExtra("work", true);
		intent.putExtra("req", REQUEST_CODE_TIMETYPE);
		activityResultLauncher.launch(intent);
	}

	private void launchProjectsActivity() {
		Intent intent = new Intent(this, ProjectsActivity.class);
		intent.putExtra("req", REQUEST_CODE_PROJECT);
		activityResultLauncher.launch(intent);
	}

	@Override
	public void onActivityResult(ActivityResult result) {
		int resultCode = result.getResultCode();
		Intent data = result.getData();

		// Results with no data Intent are dropped, whatever their result code.
		if (data == null) return;

		// A result without the "req" extra gets 0 and is therefore handled as a person result.
		int requestCode = Objects.requireNonNull(data).getIntExtra("req", 0);

		switch (requestCode) {
			case REQUEST_CODE_PERSON:
				handlePersonResult(resultCode, data);
				break;
			case REQUEST_CODE_PROJECT:
				handleProjectResult(resultCode, data);
				break;
			case REQUEST_CODE_TIMETYPE:
				handleTimetypeResult(resultCode, data);
				break;
		}
	}

	/**
	 * The picker returns the row id as the long extra "id", which is looked up in the local person
	 * table; an unknown id leaves the fields unchanged.
	 */
	private void handlePersonResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			PersonTable personTable = new PersonTable(this);
			PersonModel personModel = personTable.get(data.getLongExtra("id", 0));

			if (personModel != null) {
				etPersonNr.setText(String.valueOf(personModel.getNr()));
				etPersonName.setText(String.format("%s %s", personModel.getForename(), personModel.getLastname()));
				// After a person pick, one Project value refreshes the buttons and sets the
				// password-required flag, so the next stamp asks for the password.
				if (Settings.getProject(this) == Project.BETSCHARTS) getTimeentriesSetStatus();
				if (Settings.getProject(this) == Project.BETSCHARTS) Settings.setPersonPasswordRequired(this, true);
			}
		}
	}

	private void handleTimetypeResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			TimeTypeTable timeTypeTable = new TimeTypeTable(this);
			// The time type picker's row id is read under the key "Id", not "id".
			TimeTypeModel timetypeModel = timeTypeTable.get(data.getLongExtra("Id", 0));

			if (timetypeModel != null) {
				etTimetypeNr.setText(String.valueOf(timetypeModel.getNr()));
				etTimetypeName.setText(timetypeModel.getName());
			}
		}
	}

	private void handleProjectResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Projects come back by number in "Nr"; 0 or a missing extra skips the lookup.
			int projectNr = data.getIntExtra("Nr", 0);

			if (projectNr > 0) {
				ProjectTable projectTable = new ProjectTable(this);
				ProjectModel projectModel = projectTable.get(projectNr);

				if (projectModel != null) {
					etProjectNr.setText(String.valueOf(projectModel.getNr()));
					etProjectName.setText(projectModel.getName());
				}
			}
		}
	}

	/**
	 * The three listeners differ only in which insert method they call; each hashes the typed text
	 * with Helper.md5 and compares that value with the stored password.
	 */
	private class PasswordDialogListenerProjectChange implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is cast to AlertDialog to reach the password field it contains.
			String password = Helper.md5(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_password_edittext)).getText().toString());
			// For one Project value the hash is remembered, so isPasswordNeeded can skip the
			// dialog next time if it still matches.
			if (Settings.getProject(TimerecordingActivity.this) == Project.AMSLER) Settings.setPersonPasswordRemember(TimerecordingActivity.this, password);
			// The validity result becomes withStartAnimation, so a wrong password plays the error
			// animation and inserts nothing; unlike the direct path, no status refresh follows.
			insertTimerecordingProjectChange(isPasswordValid(password));
		}
	}

	private class PasswordDialogListenerGo implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String password = Helper.md5(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_password_edittext)).getText().toString());
			if (Settings.getProject(TimerecordingActivity.this) == Project.AMSLER) Settings.setPersonPasswordRemember(TimerecordingActivity.this, password);
			insertTimerecordingGo(isPasswordValid(password));
		}
	}

	private class PasswordDialogListenerCome implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String password = Helper.md5(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_password_edittext)).getText().toString());
			if (Settings.getProject(TimerecordingActivity.this) == Project.AMSLER) Settings.setPersonPasswordRemember(TimerecordingActivity.this, password);
			insertTimerecordingCome(isPasswordValid(password));
		}
	}

	private void setOverlayVisibility(int visibility) {
		overlay.setVisibility(visibility);
	}

	/**
	 * Scales the beep to the current music volume. Example: volume 5 of a maximum of 15 plays at 5
	 * / 15 ≈ 0.33 on both channels.
	 */
	private void playSound(int soundNr) {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = actualVolume / maxVolume;
		soundPool.play(soundNr, volume, volume, 1, 0, 1.0f);
	}

	private void handleScannedBarcode(String barcode) {
		// The beep plays for every scan, even one that yields no barcode.
		playSound(okBeep);

		if (barcode == null) return;

		// Every prefix is four characters, so substring(4) leaves the number. Example: "XZPE42"
		// selects person 42. The two prefix checks are independent, and a person prefix is ignored
		// in single-person mode.
		if (barcode.startsWith("XZPE") && Settings.isTimerecordingWithMultiPerson(this)) {
			handlePersonScan(barcode.substring(4));
		}
		// Both of these prefixes feed the project field, and only when projects are enabled.
		if (barcode.startsWith("XZPR") || barcode.startsWith("XWAU")) {
			if (Timerecording.isWithProject(this)) {
				handleProjectScan(barcode.substring(4));
			}
		}
	}

	/**
	 * A non-numeric rest such as "XZPEabc" is only logged, and the fields stay unchanged. A number
	 * sets etPersonNr first, then the name is fetched from the server.
	 */
	private void handlePersonScan(String string) {
		try {
			setPersonNr(Integer.parseInt(string));
			sendHttpPersonRequest(Integer.parseInt(string));
		}
		catch (NumberFormatException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * Mirrors handlePersonScan for projects, except that setProjectNr triggers no button refresh.
	 */
	private void handleProjectScan(String string) {
		try {
			setProjectNr(Integer.parseInt(string));
			sendHttpProjectRequest(Integer.parseInt(string));
		}
		catch (NumberFormatException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	private void handleProjectFromIntent(int projectNr) {
		sendHttpProjectRequest(projectNr);
	}

	private void sendHttpPersonRequest(int nr) {
		JsonPersons jsonPersons = new JsonPersons(this);
		HttpHelper.sendRequest(jsonPersons.getRequestUrl(nr), new PersonCallback(), this);
	}

	private void sendHttpProjectRequest(int nr) {
		JsonProjects jsonProjects = new JsonProjects(this);
		HttpHelper.sendRequest(jsonProjects.getRequestUrl(nr), new ProjectCallback(), this);
	}

	/**
	 * Handles the last-stamp answer; every UI change is posted with runOnUiThread.
	 */
	private class StampsCallback implements Callback {
		/**
		 * Whether unsent local rows existed for the person when the request was sent.
		 */
		boolean databaseEntries;

		public StampsCallback(boolean databaseEntries) {
			this.databaseEntries = databaseEntries;
		}
		@Override
		public void onFailure(Call call, IOException e) {
			XLog.e(TimerecordingActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(TimerecordingActivity.this, R.string.refresh_failed);
				if (databaseEntries) setComeGoButton(new TimerecordingTable(TimerecordingActivity.this).getModelFromPerson(getPersonNr()).getTimeType());
				else setComeGoButton(TimeType.UNDEFINED);
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				// Malformed JSON lands in the catch below and also falls back to UNDEFINED.
				JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
				List<TimerecordingsStampModel> timeStampList = new JsonTimerecordingStamps(TimerecordingActivity.this).handleResponseArray(json);
				runOnUiThread(() -> refreshStamps(timeStampList, databaseEntries));
			}
			catch (JSONException e) {
				XLog.e(TimerecordingActivity.this, LogType.JSON, e);
				runOnUiThread(() -> {
					Helper.showToast(TimerecordingActivity.this, Helper.getExceptionString(e));
					setComeGoButton(TimeType.UNDEFINED);
				});
			}
		}
	}

	/**
	 * With unsent rows, takes the newer of the server's first stamp and the person's latest local
	 * row; otherwise takes the server's first stamp alone.
	 */
	private void refreshStamps(List<TimerecordingsStampModel> timeStampList, boolean databaseEntries) {
		if (databaseEntries) {
			TimerecordingTable timerecordingTable = new TimerecordingTable(this);
			// An empty server list counts as timestamp 0, so any local row wins. Example: server
			// 1000 against local 900 takes the server type; equal values take the local type.
			long timestampDatabaseOnline = timeStampList.isEmpty() ? 0 : timeStampList.get(0).getTimestamp();
			TimerecordingModel timerecordingModel = timerecordingTable.getModelFromPerson(getPersonNr());
			long timestampDatabaseOffline = timerecordingModel.getTimestamp();
            if (timestampDatabaseOnline > timestampDatabaseOffline) setComeGoButton(timeStampList.get(0).getTimeType());
            else setComeGoButton(timerecordingModel.getTimeType());
		} else {
			// With no server stamps and no local rows, both buttons end in the UNDEFINED state.
			setComeGoButton(timeStampList.isEmpty() ? TimeType.UNDEFINED : timeStampList.get(0).getTimeType());
		}
	}

	/**
	 * Fills only the person name; on any failure the name is cleared while the scanned number
	 * stays.
	 */
	private class PersonCallback implements Callback {

		@Override
		public void onFailure(Call call, IOException e) {
			XLog.e(TimerecordingActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(TimerecordingActivity.this, R.string.refresh_failed);
				setPersonName("");
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
				PersonModel personModel = new JsonPersons(TimerecordingActivity.this).handleResponseObject(json);
				runOnUiThread(() -> setPersonName(personModel.getForename() + " " + personModel.getLastname()));
			}
			catch (JSONException e) {
				XLog.e(TimerecordingActivity.this, LogType.JSON, e);
				runOnUiThread(() -> {
					Helper.showToast(TimerecordingActivity.this, Helper.getExceptionString(e));
					setPersonName("");
				});
			}
		}
	}

	/**
	 * Same pattern as PersonCallback, applied to the project name.
	 */
	private class ProjectCallback implements Callback {

		@Override
		public void onFailure(Call call, IOException e) {
			XLog.e(TimerecordingActivity.this, LogType.JSON, e);
			runOnUiThread(() -> {
				Helper.showToast(TimerecordingActivity.this, R.string.refresh_failed);
				setProjectName("");
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
				ProjectModel projectModel = new JsonProjects(TimerecordingActivity.this).handleResponseObject(json);
				runOnUiThread(() -> setProjectName(projectModel.getName()));
			}
			catch (JSONException e) {
				XLog.e(TimerecordingActivity.this, LogType.JSON, e);
				runOnUiThread(() -> {
					Helper.showToast(TimerecordingActivity.this, Helper.getExceptionString(e));
					setProjectName("");
				});
			}
		}
	}

	/**
	 * A non-positive number clears the field. A positive one also refreshes the come/go buttons
	 * for the Project values that track status, so a scan updates them immediately.
	 */
	private void setPersonNr(int nr) {
		if (nr <= 0) {
			etPersonNr.setText("");
		} else {
			etPersonNr.setText(String.valueOf(nr));
			if (Settings.getProject(this) == Project.BETSCHARTS || Settings.getProject(this) == Project.AMSLER) getTimeentriesSetStatus();
		}
	}

	private void setTimetypeNr(int nr) {
		if (nr <= 0) {
			etTimetypeNr.setText("");
		} else {
			etTimetypeNr.setText(String.valueOf(nr));
		}
	}

	/**
	 * The number getters parse the visible text; an empty or non-numeric field gives 0, which the
	 * rest of the class treats as none. Example: "" gives 0, "17" gives 17.
	 */
	private int getTimetypeNr() {
		try {
			String string = etTimetypeNr.getText().toString();
			return Integer.parseInt(string);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setTimetypeName() {
		etTimetypeName.setText("");
	}

	private int getPersonNr() {
		try {
			String string = etPersonNr.getText().toString();
			return Integer.parseInt(string);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setPersonName(String name) {
		etPersonName.setText(name);
	}

	private String getPersonName() {
		return etPersonName.getText().toString();
	}

	private void setProjectNr(int nr) {
		if (nr <= 0) {
			etProjectNr.setText("");
		} else {
			etProjectNr.setText(String.valueOf(nr));
		}
	}

	private int getProjectNr() {
		try {
			String string = etProjectNr.getText().toString();
			return Integer.parseInt(string);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setProjectName(String name) {
		etProjectName.setText(name);
	}
}
