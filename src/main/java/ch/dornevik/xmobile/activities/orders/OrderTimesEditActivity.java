/*
 * Edits one time record of an order, or creates one, depending on the intent: a positive "timesId"
 * extra loads an existing record, otherwise a new model gets its type, ride and order from the
 * "timeTypeOrder", "rideNr" and "orderNr" extras when saved. The model in `times` is the shared
 * state. The date and time pickers write into it, and each change re-renders all four fields
 * through fillTimes, so the text fields only ever display the model. Saving checks that start is
 * not after end, stores the note, inserts or updates, and adds the order's state package row if it
 * is missing.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class OrderTimesEditActivity extends AppCompatActivity {

    /**
     * The record being edited. Pickers, fillTimes and save all read and write it. It is null only
     * when the edit-mode lookup found nothing.
     */
    private OrderTimesModel times;

    private Toolbar toolbar;

    private EditText startDate, startTime, endDate, endTime, note;

    private LinearLayout noteWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_times_edit);

        // The order matters here: every later step needs the views from refViews, and fillTimes
        // reads the model that setTimesModel sets.
        refViews();
        initToolbar();
        setVisibility();
        setListeners();
        setTimesModel();
        fillTimes();
    }

    //region ******************************* Init tools *****************************************

    private boolean isEditMode() {
        // A missing extra gives the default 0, so any id that is not positive means a new record.
        long timesId = getTimesIdFromIntent();
        // times id must exists
        return timesId > 0;
    }

    private long getTimesIdFromIntent() {
        return getIntent().getLongExtra("timesId", 0);
    }

    private TimeTypeOrder getTimeTypeFromIntent() {
        // A missing extra passes UNDEFINED's value to getOrderTime.
        return (TimeTypeOrder.getOrderTime(getIntent().getIntExtra("timeTypeOrder", TimeTypeOrder.UNDEFINED.getValue())));
    }

    private int getOrderNrFromIntent() {
        return getIntent().getIntExtra("orderNr", 0);
    }

    private int getRideNrFromIntent() {
        return getIntent().getIntExtra("rideNr", 0);
    }

    /**
     * Reference the views with our used variables
     */
    private void refViews() {
        toolbar         = findViewById(R.id.order_times_edit_toolbar);
        startDate       = findViewById(R.id.order_times_startdate);
        startTime       = findViewById(R.id.order_times_starttime);
        endDate         = findViewById(R.id.order_times_enddate);
        endTime         = findViewById(R.id.order_times_endtime);
        note            = findViewById(R.id.order_times_note);
        noteWrapper     = findViewById(R.id.order_times_note_wrapper);
    }

    /**
     * Initialize the toolbar here
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Set the visibility of the different possible fields accordingly
     */
    private void setVisibility() {
        // only wait and pause times have a note
        if (getTimeTypeFromIntent() != TimeTypeOrder.WAITTIME && getTimeTypeFromIntent() != TimeTypeOrder.PAUSETIME) {
            // Any type other than these two, UNDEFINED included, hides the note field; fillTimes
            // and save still fill and read it.
            noteWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Set on click listeners for the different EditTexts
     */
    private void setListeners() {
        // One listener class serves both date fields, and another serves both time fields; each
        // picks its dialog by the clicked view's id.
        startDate.setOnClickListener(new DateClickedListener());
        startTime.setOnClickListener(new TimeClickedListener());
        endDate.setOnClickListener(new DateClickedListener());
        endTime.setOnClickListener(new TimeClickedListener());
    }

    private void setTimesModel() {
        if (isEditMode()) {
            // If the lookup fails, finish() does not end onCreate, so fillTimes still runs and
            // depends on its null check.
            times = new OrderTimesTable(this).get(getTimesIdFromIntent());
            if (times == null) {
                Helper.showToast(this, R.string.times_not_found);
                finish();
            }
        } else {
            // A start or end that is not positive gets a default later in fillTimes.
            times = new OrderTimesModel();
        }
    }

    private void fillTimes() {
        // no model present
        if (times == null) {
            return;
        }

        // unset times default to the current time
        if (times.getStartTime() <= 0) {
            // Integer division drops the part below a whole minute. Example: 1,700,000,059,999 /
            // 60000 = 28,333,334, and times 60000 gives 1,700,000,040,000.
            times.setStartTime(System.currentTimeMillis() / 60000 * 60000);
        }

        if (times.getEndTime() <= 0) {
            times.setEndTime(System.currentTimeMillis() / 60000 * 60000);
        }

        // The date and time fields come from the same millis in the default time zone, in
        // day-first date and 24-hour formats.
        startDate.setText(Helper.getMillisAsFormattedString(times.getStartTime(), "dd.MM.yyyy"));
        startTime.setText(Helper.getMillisAsFormattedString(times.getStartTime(), "HH:mm"));

        endDate.setText(Helper.getMillisAsFormattedString(times.getEndTime(), "dd.MM.yyyy"));
        endTime.setText(Helper.getMillisAsFormattedString(times.getEndTime(), "HH:mm"));

        note.setText(times.getNote());
    }
    //endregion

    //region ******************************* Save & validate *****************************************

    public void save() {
        // The check uses the model values the pickers have already set, so the text fields are
        // never parsed.
        if (isValid() == false) {
            return;
        }

        times.setNote(note.getText().toString());

        if (isEditMode()) {
            new OrderTimesTable(this).update(times);
        } else {
            // Type, ride and order are set only on insert; an update keeps the stored values.
            times.setType(getTimeTypeFromIntent());
            times.setRideNr(getRideNrFromIntent());
            times.setOrderNr(getOrderNrFromIntent());

            new OrderTimesTable(this).insert(times);
        }

        // state package with code -51 is stored once per order
        if (new StatePackageTable(this).get(-51, getOrderNrFromIntent()) == null) {
            new StatePackageTable(this).insert(-51, getOrderNrFromIntent());
        }

        Helper.showToast(this, R.string.stored);
        // The activity closes only on a successful save; a failed check returns above and keeps
        // the screen open.
        finish();
    }

    private boolean isValid() {
        // A start equal to the end is accepted.
        if (times.getStartTime() > times.getEndTime()) {
            showAlertDialog(getString(R.string.start_time_cannot_be_later_than_end_time));
            return false;
        }
        return true;
    }

    private void showAlertDialog(String msg) {
        // The null positive listener only closes the dialog, so the user stays on the form to
        // correct the times.
        new AlertDialog.Builder(this)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black,null))
                .setTitle(R.string.error)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }
    //endregion

    //region ******************************* Date time picker *****************************************

    private class DateClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views with any other id are ignored.
            switch (v.getId()) {
                case R.id.order_times_startdate:
                    getDatePickerDialog(times.getStartTime(), new StartDateCallback()).show();
                    break;
                case R.id.order_times_enddate:
                    getDatePickerDialog(times.getEndTime(), new EndDateCallback()).show();
                    break;
            }
        }
    }

    private DatePickerDialog getDatePickerDialog(long millis, DatePickerDialog.OnDateSetListener callback) {
        // The dialog opens on the model's current date. Calendar.MONTH is zero-based, which is
        // what DatePickerDialog expects.
        Calendar cal = Helper.getCalFromMillis(millis, TimeZone.getDefault());
        return new DatePickerDialog(this, callback, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    private class StartDateCallback implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar cal = Helper.getCalFromMillis(times.getStartTime(), TimeZone.getDefault());
            // set(year, month, day) leaves the hour and minute alone. Example: 14.03 08:15 with
            // 20.03 picked becomes 20.03 08:15.
            cal.set(year, month, dayOfMonth);
            times.setStartTime(cal.getTimeInMillis());
            // Re-renders all fields. No default applies here, because the model already holds
            // non-zero times.
            fillTimes();
        }
    }

    private class EndDateCallback implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar cal = Helper.getCalFromMillis(times.getEndTime(), TimeZone.getDefault());
            cal.set(year, month, dayOfMonth);
            // Same as the start date: only the calendar day changes, and the end time of day is
            // kept.
            times.setEndTime(cal.getTimeInMillis());
            fillTimes();
        }
    }

    private class TimeClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views with any other id are ignored.
            switch (v.getId()) {
                case R.id.order_times_starttime:
                    getTimePickerDialog(times.getStartTime(), new StartTimeCallback()).show();
                    break;
                case R.id.order_times_endtime:
                    getTimePickerDialog(times.getEndTime(), new EndTimeCallback()).show();
                    break;
            }
        }
    }

    private TimePickerDialog getTimePickerDialog(long millis, TimePickerDialog.OnTimeSetListener callback) {
        Calendar cal = Helper.getCalFromMillis(millis, TimeZone.getDefault());
        // The final true selects the 24-hour view, which matches the HH:mm text.
        return new TimePickerDialog(this, callback, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
    }

    private class StartTimeCallback implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Helper.getCalFromMillis(times.getStartTime(), TimeZone.getDefault());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            // Seconds and millis are cleared so that only the shown minutes count. Example: a
            // start picked as 08:15 gives 08:15:00, matching the whole-minute defaults.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            times.setStartTime(cal.getTimeInMillis());
            fillTimes();
        }
    }

    private class EndTimeCallback implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Helper.getCalFromMillis(times.getEndTime(), TimeZone.getDefault());
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            // Seconds and millis are cleared, as for the start time.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            times.setEndTime(cal.getTimeInMillis());
            fillTimes();
        }
    }

    /**
     * Formats the calendar's hour and minute in the JVM default zone and writes them into the
     * given field.
     */
    private void setTime(EditText et, Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        et.setText(sdf.format(cal.getTime()));
    }
    //endregion

    //region ******************************* Options menu *****************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_times_optionsmenu, menu);
        // The delete item depends on edit mode, so a new record cannot be deleted.
        handleOptionsMenuButtons(menu);
        return true;
    }

    private void handleOptionsMenuButtons(Menu menu) {
        // delete will be shown in edit mode
        menu.findItem(R.id.order_times_optionsmenu_delete).setVisible(isEditMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.order_times_optionsmenu_save:
                // save() may return without closing the activity if the check fails.
                save();
                break;
            case R.id.order_times_optionsmenu_delete:
                // Deletes the model loaded in setTimesModel; the item is only visible in edit
                // mode.
                new OrderTimesTable(this).delete(times);
                finish();
                break;
        }

        // super is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }
    //endregion
}
