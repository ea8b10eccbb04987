/*
 * Screen for entering a new absence, or for viewing an existing one read-only when the intent
 * carries an "absenceId" above zero; a "personNr" of 0 closes it at once. The time type comes from
 * a chooser screen, and dates and times come from picker dialogs that write formatted text into
 * the fields. Each date or time change re-runs setAccessibilityDateTime, which enables the time
 * fields only while both dates are equal or one is empty. Saving runs the ordered checks in
 * isInputsValid, inserts the absence, moves the attachments folder kept under id 0 to the new id,
 * and then marks the row as SENDING.
 */
package ch.dornevik.xmobile.activities.absences;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.TimeTypesActivity;
import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.TimeTypeTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

public class AbsencesNewActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    /**
     * Sent to the chooser as the "req" extra; onActivityResult only handles results whose data
     * echoes this value back.
     */
    private static final int REQUEST_TIMETYPE_INTENT = 15;

    private Toolbar toolbar;

    private EditText timeTypeNr;
    private EditText timeTypeName;
    private EditText startDate;
    private EditText startTime;
    private EditText endDate;
    private EditText endTime;
    private EditText note;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Loaded only in edit mode and null otherwise; onCreate finishes the screen if the id in the
     * intent matches no stored absence.
     */
    private AbsenceModel absence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absences_new);

        // Views must be looked up before initValues, because setDate and setTime call
        // setAccessibilityDateTime, which reads all four date and time fields.
        refViews();
        initToolbar();
        initCallback();

        // Check Existing absence
        if (isEditMode()) {
            setAbsence();
            if (this.absence == null) {
                Helper.showToast(this, R.string.no_absences_exists);
                finish();
                return;
            }
        }

        // Check Person
        if (getPersonNrFromIntent() == 0) {
            Helper.showToast(this, R.string.person_not_found);
            finish();
            return;
        }

        initValues();
        setVisibility();
    }

    private void initCallback() {
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    protected void onDestroy() {
        // Attachments for an absence not yet saved are kept in the folder for id 0. Deleting it
        // here discards them when the screen closes without saving; a rotation keeps them. After a
        // successful save, saveReceipts has already renamed that folder to the new absence's folder.
        if (isFinishing()) FileHandler.deleteDirectory(FileHandler.getAbsencesFilesDir(this, 0L));
        super.onDestroy();
    }

    private void refViews() {
        this.toolbar = findViewById(R.id.absences_new_toolbar);

        this.timeTypeNr = findViewById(R.id.absences_new_timetype_nr);
        this.timeTypeName = findViewById(R.id.absences_new_timetype_name);
        this.startDate = findViewById(R.id.absences_new_startdate);
        this.startTime = findViewById(R.id.absences_new_starttime);
        this.endDate = findViewById(R.id.absences_new_enddate);
        this.endTime = findViewById(R.id.absences_new_endtime);
        this.note = findViewById(R.id.absences_new_note);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    /**
     * Any "absenceId" above zero means an existing absence is shown; a missing extra defaults to 0
     * and means a new entry.
     */
    private boolean isEditMode() {
        return getAbsenceIdFromIntent() > 0;
    }

    private void setAbsence() {
        this.absence = new AbsenceTable(this).get(getAbsenceIdFromIntent());
    }

    private long getAbsenceIdFromIntent() {
        return getIntent().getLongExtra("absenceId", 0);
    }

    private int getPersonNrFromIntent() {
        return getIntent().getIntExtra("personNr", 0);
    }

    /**
     * In edit mode each date and time is written separately, and every write re-applies the
     * date/time rule, so the time fields are enabled or cleared based on the fields filled so far.
     */
    private void initValues() {
        if (isEditMode()) {
            // Edit Entry
            TimeTypeModel timeType = new TimeTypeTable(this).get(this.absence.getTimeType());
            this.timeTypeNr.setText(timeType != null ? String.valueOf(timeType.getNr()) : "");
            this.timeTypeName.setText(timeType != null ? timeType.getName() : "");
            setDate(this.startDate, Helper.getCalFromMillis(this.absence.getStart(), TimeZone.getDefault()));
            setTime(this.startTime, Helper.getCalFromMillis(this.absence.getStart(), TimeZone.getDefault()));
            setDate(this.endDate, Helper.getCalFromMillis(this.absence.getEnd(), TimeZone.getDefault()));
            setTime(this.endTime, Helper.getCalFromMillis(this.absence.getEnd(), TimeZone.getDefault()));
            this.note.setText(this.absence.getNote());
        } else {
            // New Entry
            TimeTypeModel lastSelectedTimeType = new TimeTypeTable(this).get(Settings.getLastSelectedTimeType(this));
            if (lastSelectedTimeType != null) {
                this.timeTypeNr.setText(String.valueOf(lastSelectedTimeType.getNr()));
                this.timeTypeName.setText(lastSelectedTimeType.getName());
            }
        }
    }

    /**
     * Edit mode is view-only: every input is disabled here and the save menu item is hidden in
     * onCreateOptionsMenu, so only the attachments can still be opened.
     */
    private void setVisibility() {
        if (isEditMode()) {
            this.timeTypeNr.setEnabled(false);
            this.timeTypeNr.setClickable(false);
            this.timeTypeName.setEnabled(false);
            this.timeTypeName.setClickable(false);
            this.startDate.setEnabled(false);
            this.startDate.setClickable(false);
            this.startTime.setEnabled(false);
            this.startTime.setClickable(false);
            this.endDate.setEnabled(false);
            this.endDate.setClickable(false);
            this.endTime.setEnabled(false);
            this.endTime.setClickable(false);
            this.note.setEnabled(false);
        }
    }

    /**
     * Pickers always open at the current date or time, not at the value already in the field.
     */
    public void editTextClicked(View view) {
        switch (view.getId()) {
            case R.id.absences_new_timetype_nr :
            case R.id.absences_new_timetype_name:
                launchTimeTypeActivity();
                break;
            case R.id.absences_new_startdate:
                getDatePickerDialog(Calendar.getInstance(), this.startDateCallback).show();
                break;
            case R.id.absences_new_starttime:
                getTimePickerDialog(Calendar.getInstance(), this.startTimeCallback).show();
                break;
            case R.id.absences_new_enddate:
                getDatePickerDialog(Calendar.getInstance(), this.endDateCallback).show();
                break;
            case R.id.absences_new_endtime:
                getTimePickerDialog(Calendar.getInstance(), this.endTimeCallback).show();
                break;
        }
    }

    private void launchTimeTypeActivity() {
        // Open TimeType chooser
        Intent intent = new Intent(this, TimeTypesActivity.class);
        intent.putExtra("absence", true);
        intent.putExtra("req", REQUEST_TIMETYPE_INTENT);
        this.activityResultLauncher.launch(intent);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null && data.getIntExtra("req", 0) == REQUEST_TIMETYPE_INTENT) {
            // Set selected timetype
            handleTimeTypeResult(result.getResultCode(), data);
        }
    }

    /**
     * Only RESULT_OK changes the fields; a cancelled chooser or an "Id" with no matching time type
     * leaves the previous selection in place.
     */
    private void handleTimeTypeResult(int result, Intent data) {
        switch (result) {
            case RESULT_OK:
                // Timetype chosen
                final TimeTypeModel timeType = new TimeTypeTable(this).get(data.getLongExtra("Id", 0));
                if (timeType != null) {
                    this.timeTypeNr.setText(String.valueOf(timeType.getNr()));
                    this.timeTypeName.setText(timeType.getName());
                }
                break;
        }
    }


    /**
     * A new absence has no id yet, so the attachments screen is opened without the "id" extra.
     */
    private void launchReceiptsActivity() {
        Intent intent = new Intent(this, AbsencesAttachmentsActivity.class);
        if (isEditMode()) {
            intent.putExtra("id", this.absence.getId());
        }
        startActivity(intent);
    }

    /**
     * When both dates are set and differ, the absence spans whole days: the time fields are
     * disabled and cleared. For example, a start date that differs from the end date clears
     * "08:30" and "17:00", and the saved absence then has timeExists false.
     */
    private void setAccessibilityDateTime() {
        if (getStartDate().isEmpty() || getEndDate().isEmpty() || getStartDate().equals(getEndDate())) {
            this.startTime.setEnabled(true);
            this.endTime.setEnabled(true);
        } else {
            this.startTime.setEnabled(false);
            this.endTime.setEnabled(false);
            setStartTime("");
            setEndTime("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.absences_new_optionsmenu, menu);
        // Saving is offered only for new entries.
        menu.findItem(R.id.absences_new_optionsmenu_save).setVisible(!isEditMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.absences_new_optionsmenu_save:
                save();
                break;
            case R.id.absences_new_optionsmenu_receipts:
                launchReceiptsActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen closes only after validation passes; on failure the error dialog stays on this
     * screen with the inputs intact.
     */
    private void save() {
        // Check inputs
        if (!isInputsValid()) return;

        saveAbsence();

        // Finish
        finish();
    }

    private void saveAbsence() {
        // Save absence
        final AbsenceModel absence = new AbsenceModel();

        absence.setTimeType(getTimeTypeNr());
        absence.setStart(Objects.requireNonNull(Helper.getCalFromDateTimeString(getStartDate(), getStartTime())).getTimeInMillis());
        absence.setEnd(Objects.requireNonNull(Helper.getCalFromDateTimeString(getEndDate(), getEndTime())).getTimeInMillis());
        // The time fields are enabled only when the dates are equal or empty, and validation
        // requires both dates, so this is true only for a single-day absence.
        absence.setTimeExists(this.startTime.isEnabled());
        absence.setNote(this.note.getText().toString());
        // The row is first inserted as UNDEFINED, then read back and switched to SENDING below, so
        // the SENDING update applies to the row as the table stored it.
        absence.setState(AbsenceState.UNDEFINED);
        absence.setDriverNr(getPersonNrFromIntent());

        final long id = new AbsenceTable(this).insert(absence);

        if (id > 0) {
            // Attachments can be moved only once the new id is known, because their folder is
            // named after that id.
            saveReceipts(id);
        }

        // Publish changes
        AbsenceModel newAbsence = new AbsenceTable(this).get(id);
        newAbsence.setState(AbsenceState.SENDING);
        new AbsenceTable(this).update(newAbsence);

        // Save setting
        Settings.setLastSelectedTimeType(this, getTimeTypeNr());
    }

    private void saveReceipts(long id) {
        // Move the temporary attachments folder to the folder of the saved absence
        final File dest = FileHandler.getAbsencesFilesDir(this, (int) id);
        final File src = FileHandler.getAbsencesFilesDir(this, 0L);
        // After the rename, the id 0 folder no longer exists, so the delete in onDestroy finds
        // nothing to remove.
        src.renameTo(dest);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is shown. The
     * order also matters because the date comparisons call requireNonNull on the parsed dates,
     * which is reached only after both dates have parsed.
     */
    private boolean isInputsValid() {
        // Check Absence
        String failMessage = null;
        if (!isTimeTypeValid()) {
            failMessage = getString(R.string.invalid_type);
        } else if (!isStartDateValid()) {
            failMessage = getString(R.string.please_enter_a_from_date);
        } else if (!isEndDateValid()) {
            failMessage = getString(R.string.please_enter_a_to_date);
        } else if (isStartDateLaterThanEndDate()) {
            failMessage = getString(R.string.from_date_can_not_be_greater_than_to_date);
        } else if (!isStartTimeValid()) {
            failMessage = getString(R.string.please_enter_a_from_time);
        } else if (!isEndTimeValid()) {
            failMessage = getString(R.string.please_enter_a_to_time);
        } else if (isStartTimeLaterThanEndTime()) {
            failMessage = getString(R.string.from_time_can_not_be_greater_than_to_date);
        } else if (isStartDateTimeEqualsEndDateTime()) {
            failMessage = getString(R.string.absent_must_be_at_least_one_minute);
        }

        if (failMessage != null) {
            showErrorDialog(failMessage);
            return false;
        }
        return true;
    }

    private void showErrorDialog(String message) {
        new InfoDialog(this)
                .setTopColorRes(R.color.dornevik_red)
                .setIcon(R.drawable.ic_error_outline_white)
                .setTitle(getString(R.string.error))
                .setMessage(message != null ? message : "")
                .show();
    }

    /**
     * An empty or non-numeric field yields 0 from getTimeTypeNr, which is then looked up like any
     * other number.
     */
    private boolean isTimeTypeValid() {
        return new TimeTypeTable(this).get(getTimeTypeNr()) != null;
    }

    private boolean isStartDateValid() {
        return Helper.getCalFromDateString(getStartDate(), TimeZone.getDefault()) != null;
    }

    private boolean isEndDateValid() {
        return Helper.getCalFromDateString(getEndDate(), TimeZone.getDefault()) != null;
    }

    /**
     * An empty time is allowed only when the dates differ, which is the whole-day case where
     * setAccessibilityDateTime has disabled and cleared the times.
     */
    private boolean isStartTimeValid() {
        return getStartTime().isEmpty() ? !getStartDate().equals(getEndDate()) : true;
    }

    private boolean isEndTimeValid() {
        return getEndTime().isEmpty() ? !getStartDate().equals(getEndDate()) : true;
    }

    private boolean isStartDateLaterThanEndDate() {
        return Objects.requireNonNull(Helper.getCalFromDateString(getStartDate(), TimeZone.getDefault())).getTimeInMillis()
                - Objects.requireNonNull(Helper.getCalFromDateString(getEndDate(), TimeZone.getDefault())).getTimeInMillis() > 0;
    }

    /**
     * Only the clock times are compared, which covers the single-day case; with differing dates
     * the times are empty and this returns false. For example, start "09:00" and end "08:30" give
     * a positive difference, so it returns true.
     */
    private boolean isStartTimeLaterThanEndTime() {
        return getStartTime().isEmpty() || getEndTime().isEmpty() ? false :
                Objects.requireNonNull(Helper.getCalFromTimeString(getStartTime(), TimeZone.getDefault())).getTimeInMillis()
                - Objects.requireNonNull(Helper.getCalFromTimeString(getEndTime(), TimeZone.getDefault())).getTimeInMillis() > 0;
    }

    /**
     * Compares the field texts directly, e.g. the same date with "08:00" and "08:00" is rejected
     * as shorter than one minute. This is reached only after the time-order check has passed.
     */
    private boolean isStartDateTimeEqualsEndDateTime() {
        return getStartDate().equals(getEndDate()) && (getStartTime().equals(getEndTime()));
    }

    /**
     * The date text is what the equality checks compare, so every date field must be written
     * through this formatter to keep the strings comparable.
     */
    private void setDate(EditText editText, Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        editText.setText(sdf.format(cal.getTime()));
        setAccessibilityDateTime();
    }

    /**
     * Uses the 24-hour pattern, matching the 24-hour mode set in getTimePickerDialog.
     */
    private void setTime(EditText editText, Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        editText.setText(sdf.format(cal.getTime()));
        setAccessibilityDateTime();
    }

    /**
     * The picker's month is zero-based like Calendar.MONTH, so it is passed through unchanged. The
     * time-of-day parts of this calendar come from the current moment but are not formatted.
     */
    DatePickerDialog.OnDateSetListener startDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            setDate(startDate, cal);
        }
    };

    DatePickerDialog.OnDateSetListener endDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            setDate(endDate, cal);
        }
    };

    /**
     * The date parts of this calendar are today's, but only HH:mm is written, so the chosen date
     * is unaffected.
     */
    TimePickerDialog.OnTimeSetListener startTimeCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            setTime(startTime, cal);
        }
    };

    TimePickerDialog.OnTimeSetListener endTimeCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            setTime(endTime, cal);
        }
    };

    private DatePickerDialog getDatePickerDialog(Calendar cal, DatePickerDialog.OnDateSetListener callback) {
        return new DatePickerDialog(this,
                callback,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The last argument selects the 24-hour clock view.
     */
    private TimePickerDialog getTimePickerDialog(Calendar cal, TimePickerDialog.OnTimeSetListener callback) {
        return new TimePickerDialog(this,
                callback,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true);
    }

    /**
     * Returns 0 instead of throwing when the field is empty or holds something other than an
     * integer.
     */
    private int getTimeTypeNr() {
        try {
            return Integer.parseInt(this.timeTypeNr.getText().toString());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private String getStartDate() {
        return this.startDate.getText().toString();
    }

    private void setStartTime(String time) {
        this.startTime.setText(time);
    }

    private String getStartTime() {
        return this.startTime.getText().toString();
    }

    private String getEndDate() {
        return this.endDate.getText().toString();
    }

    private void setEndTime(String time) {
        this.endTime.setText(time);
    }

    private String getEndTime() {
        return this.endTime.getText().toString();
    }

}
