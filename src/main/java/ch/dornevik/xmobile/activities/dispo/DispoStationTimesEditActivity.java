/*
 * Edits or creates one station time entry. A timesId above 0 loads the row and shows the delete
 * menu item; otherwise a new model is filled and takes its type, tour and station from the intent
 * on save. Start and end are held as HH:mm text: fillTimes writes it, the time picker is seeded
 * from it and writes it back, and save parses it again. save checks that start is not after end,
 * inserts or updates the row, makes sure a StatePackageTable record exists for the tour, and
 * closes the screen.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DispoStationTimesEditActivity extends AppCompatActivity {

    Toolbar toolbar;

    private EditText startTime;
    private EditText endTime;
    private RelativeLayout reasonWrapper;
    private EditText reason;

    /**
     * Loaded from the table in edit mode and a fresh instance otherwise. It is null only when the
     * requested row was not found and the activity is finishing.
     */
    private DispoTimesModel times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_station_times_edit);

        // setTimesModel must run before fillTimes, which reads the model it sets.
        refViews();
        initToolbar();
        setVisibility();
        setListeners();
        setTimesModel();
        fillTimes();
    }

    private boolean isEditMode() {
        // The list screen's add buttons send 0 and a missing extra also gives 0; both mean create.
        return getTimesIdFromIntent() > 0;
    }

    private long getTimesIdFromIntent() {
        return getIntent().getLongExtra("timesId", 0);
    }

    private TimeTypeDispo getTimeTypeFromIntent() {
        // A missing extra falls back to UNDEFINED's value before the int is mapped back to a
        // TimeTypeDispo.
        int timeType = getIntent().getIntExtra("timeType", TimeTypeDispo.UNDEFINED.getValue());
        return TimeTypeDispo.getTime(timeType);
    }

    private int getTourIdFromIntent() {
        return getIntent().getIntExtra("tourId", 0);
    }

    private int getStationIdFromIntent() {
        return getIntent().getIntExtra("stationId", 0);
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_station_times_edit_toolbar);
        startTime = findViewById(R.id.dispo_station_times_starttime);
        endTime = findViewById(R.id.dispo_station_times_endtime);
        reason = findViewById(R.id.dispo_station_times_reason);
        reasonWrapper = findViewById(R.id.dispo_station_times_reason_wrapper);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setVisibility() {
        // For any type other than wait and pause, including UNDEFINED, the reason wrapper is
        // removed from the layout. Its text is still stored as the note on save.
        if (getTimeTypeFromIntent() != TimeTypeDispo.WAITTIME &&
                getTimeTypeFromIntent() != TimeTypeDispo.PAUSETIME) {
            reasonWrapper.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        startTime.setOnClickListener(new TimeClickedListener());
        endTime.setOnClickListener(new TimeClickedListener());
    }

    private void setTimesModel() {
        if (isEditMode()) {
            times = new DispoTimesTable(this).get(getTimesIdFromIntent());
            // A missing row shows a toast and closes the screen. times stays null, which fillTimes
            // checks for.
            if (times == null) {
                Helper.showToast(this, R.string.times_not_found);
                finish();
            }
        } else {
            times = new DispoTimesModel();
        }
    }

    private void fillTimes() {
        if (times != null) {
            startTime.setText(Helper.getMillisAsFormattedString(times.getStartTime(), "HH:mm"));
            // A stored time of zero or less counts as unset and is shown as the current clock
            // time, so such an entry opens with now in that field.
            if (times.getStartTime() <= 0) {
                startTime.setText(Helper.getMillisAsFormattedString(System.currentTimeMillis(), "HH:mm"));
            }
            endTime.setText(Helper.getMillisAsFormattedString(times.getEndTime(), "HH:mm"));
            if (times.getEndTime() <= 0) {
                endTime.setText(Helper.getMillisAsFormattedString(System.currentTimeMillis(), "HH:mm"));
            }
            reason.setText(times.getNote());
        }
    }

    private class TimeClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The picker is seeded with the hour and minute parsed from the field's current text,
            // so it opens at the value shown.
            switch (view.getId()) {
                case R.id.dispo_station_times_starttime:
                    getTimePickerDialog(Helper.getCalFromTimeString(startTime.getText().toString(), TimeZone.getDefault()),
                            new StartTimeCallback()).show();
                    break;
                case R.id.dispo_station_times_endtime:
                    getTimePickerDialog(Helper.getCalFromTimeString(endTime.getText().toString(), TimeZone.getDefault()),
                            new EndTimeCallback()).show();
                    break;
            }
        }
    }

    private class StartTimeCallback implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Starts from the current date and time and replaces only hour and minute. setTime
            // keeps just HH:mm, so the date and seconds never reach the field.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            setTime(startTime, cal);
        }
    }

    private class EndTimeCallback implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            setTime(endTime, cal);
        }
    }

    public void save(View view) {
        if (isValid()) {
            // The stored values come from parsing the displayed text again, not from the picker
            // callbacks, so the text fields are what gets saved.
            times.setStartTime(Helper.getCalFromTimeString(startTime.getText().toString(), TimeZone.getDefault()).getTimeInMillis());
            times.setEndTime(Helper.getCalFromTimeString(endTime.getText().toString(), TimeZone.getDefault()).getTimeInMillis());
            times.setNote(reason.getText().toString());

            // Only a new entry takes its type, tour and station from the intent. An edited row
            // keeps the values it was loaded with.
            if (isEditMode()) {
                new DispoTimesTable(this).update(times);
            } else {
                times.setType(getTimeTypeFromIntent());
                times.setTourId(getTourIdFromIntent());
                times.setStationId(getStationIdFromIntent());
                new DispoTimesTable(this).insert(times);
            }

            // A StatePackageTable record for -50 and this tour is inserted only when none exists
            // yet, so repeated saves add no duplicates.
            if (new StatePackageTable(this).get(-50, getTourIdFromIntent()) == null) {
                new StatePackageTable(this).insert(-50, getTourIdFromIntent());
            }

            Helper.showToast(this, R.string.stored);
            finish();
        }
    }

    private boolean isValid() {
        try {
            // Both fields are parsed with the device time zone. For example, start 08:30 with end
            // 07:15 gives the larger start value and is rejected, while equal times pass.
            long startTimeInMillis = Helper.getCalFromTimeString(startTime.getText().toString(), TimeZone.getDefault()).getTimeInMillis();
            long endTimeInMillis = Helper.getCalFromTimeString(endTime.getText().toString(), TimeZone.getDefault()).getTimeInMillis();

            if (startTimeInMillis > endTimeInMillis) {
                showAlertDialog(getString(R.string.start_time_cannot_be_later_than_end_time));
                return false;
            }

            return true;
        } catch (NullPointerException e) {
            showAlertDialog(getString(R.string.time_invalid));
        }

        return false;
    }

    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null))
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    private TimePickerDialog getTimePickerDialog(Calendar cal, TimePickerDialog.OnTimeSetListener callback) {
        // The last argument selects 24-hour mode, matching the HH:mm pattern used in the fields.
        return new TimePickerDialog(
                this,
                callback,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
        );
    }

    private void setTime(EditText editText, Calendar cal) {
        // Formats with the default time zone and locale, the same zone the parsing in save and
        // isValid uses.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        editText.setText(sdf.format(cal.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispo_times_optionsmenu, menu);
        handleOptionsMenuButtons(menu);
        return true;
    }

    private void handleOptionsMenuButtons(Menu menu) {
        MenuItem delete = menu.findItem(R.id.dispo_times_optionsmenu_delete);
        // Delete is offered only in edit mode, since a new model has no stored row.
        delete.setVisible(isEditMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.dispo_times_optionsmenu_delete:
                // The row is deleted and the screen closed without asking for confirmation; the
                // call then still passes on to super.
                new DispoTimesTable(this).delete(times);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
