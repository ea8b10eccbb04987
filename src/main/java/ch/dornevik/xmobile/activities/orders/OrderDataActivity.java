/*
 * Lets the user edit one stored order's actual start and end times, kilometres, trailer and a
 * checkbox flag, then writes the changes back to the database. The order is loaded once in
 * onCreate from the id in the launching intent and kept in the shared order field. Date and time
 * pickers, the trailer picker and the checkbox change that in-memory model at once, and fillValues
 * redraws the text fields from it after each change. Kilometres are read from their field only
 * when saving. Saving checks that start is not after end, updates the order row and adds a
 * StatePackageTable entry before closing.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.VehiclesActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Activity handling start, end time, trailer and km data
 */
public class OrderDataActivity extends AppCompatActivity implements View.OnClickListener, ActivityResultCallback<ActivityResult> {
    /**
     * Widget references filled by refViews; every other method assumes refViews has already run.
     */
    private Toolbar toolbar;
    private EditText startDate, startTime, endDate, endTime, km, trailerNumber, trailerDescription;
    private CheckBox proMobil;
    private LinearLayout kmWrapper;
    private RelativeLayout proMobilWrapper;
    /**
     * The order being edited, shared by all listeners and callbacks; it is null only if loading
     * failed, and the activity then finishes.
     */
    private OrderModel order;
    private ImageView trailerClear;
    /**
     * Launcher for the trailer picker; it is registered in onCreate because AndroidX requires
     * registration before the activity is started.
     */
    private ActivityResultLauncher<Intent> activityResultCallback;
    //request codes for result
    private static final int TRAILER_REQUEST_CODE = 5;


    /**
     * The order of steps matters: views must be found before listeners are attached, and the
     * launcher must be registered before any click can launch it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_data);
        refViews();
        initToolbar();
        setListeners();
        initCallback();
        // If no order is found, the activity stops here, because fillValues and setVisibility
        // would otherwise use a null order.
        if (!setOrder()) {
            finish();
            return;
        }
        fillValues();
        // Kilometres are filled only here, not in fillValues, so later redraws after picker
        // changes never overwrite what the user typed.
        km.setText(String.valueOf(order.getKm()));
        setVisibility();
    }

    private long getOrderIdFromIntent() {
        // A missing "id" extra yields 0, which is then passed to the table lookup as is.
        return getIntent().getLongExtra("id", 0);
    }

    /**
     * Creates all necessary local references
     */
    private void refViews() {
        toolbar = findViewById(R.id.order_data_toolbar);
        kmWrapper = findViewById(R.id.order_data_km_wrapper);
        proMobilWrapper = findViewById(R.id.order_data_pro_mobil_wrapper);
        startDate = findViewById(R.id.order_data_startdate);
        startTime = findViewById(R.id.order_data_starttime);
        endDate = findViewById(R.id.order_data_enddate);
        endTime = findViewById(R.id.order_data_endtime);
        km = findViewById(R.id.order_data_km);
        proMobil = findViewById(R.id.order_data_pro_mobil);
        trailerDescription = findViewById(R.id.order_data_trailer_description);
        trailerNumber = findViewById(R.id.order_data_trailer_nr);
        trailerClear = findViewById(R.id.order_trailer_clear);

    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setListeners() {
        startDate.setOnClickListener(new DateClickedListener());
        startTime.setOnClickListener(new TimeClickedListener());
        endDate.setOnClickListener(new DateClickedListener());
        endTime.setOnClickListener(new TimeClickedListener());
        // The checkbox listener is attached before the order is loaded; it fires only on a state
        // change, and the first one comes from fillValues after order is set.
        proMobil.setOnCheckedChangeListener(new ProMobilCheckedListener());
        trailerNumber.setOnClickListener(this);
        trailerDescription.setOnClickListener(this);
        trailerClear.setOnClickListener(this);
    }

    private void initCallback() {
        activityResultCallback =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(), this);
    }

    private boolean setOrder() {
        order = new OrderTable(this).get(getOrderIdFromIntent());
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            return false;
        }
        return true;
    }

    /**
     * Redraws the date, time, checkbox and trailer fields from the model. An unset time (zero or
     * negative) is replaced by a default and written into the model, so saving without opening a
     * picker stores that default.
     */
    private void fillValues() {
        if (order.getActualStartTime() <= 0) order.setActualStartTime(System.currentTimeMillis());
        startDate.setText(Helper.getMillisAsFormattedString(order.getActualStartTime(), "dd.MM.yyyy"));
        startTime.setText(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"));
        // Default end time is one hour from now
        if (order.getActualEndTime() <= 0)
            order.setActualEndTime(System.currentTimeMillis() + 3600000L);
        endDate.setText(Helper.getMillisAsFormattedString(order.getActualEndTime(), "dd.MM.yyyy"));
        endTime.setText(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"));
        proMobil.setChecked(order.isProMobil1326());
        // A trailer number of 0 means no trailer, so both trailer fields are blanked instead of
        // showing "0".
        if (order.getTrailerNr() != 0) {
            trailerNumber.setText(String.valueOf(order.getTrailerNr()));
            trailerDescription.setText(order.getTrailerDescription());
        } else {
            trailerNumber.setText("");
            trailerDescription.setText("");
        }

    }

    private void setVisibility() {
        // The km row is shown only for the ZIMMERMANN and JAKOB_GSCHWEND projects; the pro mobil
        // row is only hidden here for non-BTW projects and otherwise keeps its layout visibility.
        if (Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.JAKOB_GSCHWEND)
            kmWrapper.setVisibility(View.VISIBLE);
        else kmWrapper.setVisibility(View.GONE);
        if (Settings.getProject(this) != Project.BTW)
            proMobilWrapper.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {

        // Both trailer fields open the same picker; the "trailers" flag and the request code go in
        // as extras.
        switch (view.getId()) {

            case R.id.order_data_trailer_description:
            case R.id.order_data_trailer_nr:
                Intent intent = new Intent(OrderDataActivity.this, VehiclesActivity.class);
                intent.putExtra("trailers", true);
                intent.putExtra("req", TRAILER_REQUEST_CODE);
                activityResultCallback.launch(intent);
                break;

            case R.id.order_trailer_clear:
                clearTrailer();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the result of the launched activity and
     * handles it if it belongs to the trailer request.
     *
     * @param result result of the launched activity
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // The result is handled only when a returned intent carries a "req" extra equal to
        // TRAILER_REQUEST_CODE; a cancelled picker with no data is ignored.
        if (data != null && data.getIntExtra("req", 0) == TRAILER_REQUEST_CODE) {
            handleOnTrailerResult(result.getResultCode(), data);
        }
    }

    /**
     * Times, trailer and checkbox are already in the model through their listeners, so only
     * kilometres are copied from the view before the update. If validation fails, nothing is
     * written and the activity stays open.
     */
    public void save() {
        if (!isValid()) return;
        order.setKm(getKm());
        new OrderTable(this).update(order);
        // Adds a StatePackageTable row with 39 and this order's number after the order row is
        // updated.
        new StatePackageTable(this).insert(39, order.getNr());
        Helper.showToast(this, R.string.stored);
        finish();
    }

    /**
     * Only a start strictly after the end is rejected: 10:00 to 09:00 fails, while equal start and
     * end times pass.
     */
    private boolean isValid() {
        if (order.getActualStartTime() > order.getActualEndTime()) {
            showAlertDialog(getString(R.string.start_time_cannot_be_later_than_end_time));
            return false;
        }
        return true;
    }

    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null))
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }


    /**
     * The picker opens on the given time's day in the default time zone; Calendar.MONTH is
     * zero-based, as DatePickerDialog expects.
     */
    private DatePickerDialog getDatePickerDialog(long currentMillis, DatePickerDialog.OnDateSetListener callback) {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Helper.getCalFromMillis(currentMillis, tz);
        return new DatePickerDialog(this,
                callback,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The last argument selects 24-hour mode, matching the HH:mm format used in the text fields.
     */
    private TimePickerDialog getTimePickerDialog(long currentMillis, TimePickerDialog.OnTimeSetListener callback) {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Helper.getCalFromMillis(currentMillis, tz);
        return new TimePickerDialog(this,
                callback,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true);
    }


    /**
     * Empty text, non-digits such as "12a", or a value beyond the int range all give 0 instead of
     * an error.
     */
    private int getKm() {
        try {
            return Integer.parseInt(km.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_data_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.order_data_optionsmenu_save) {
            save();
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    private void handleOnTrailerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Reads the chosen vehicle's id, defaulting to 0, and loads that vehicle from
            // VehicleTable.
            long resultId = data.getLongExtra("id", 0);
            setTrailer(new VehicleTable(OrderDataActivity.this).get(resultId));
            setVisibility();
        }
    }

    /**
     * Takes the properties of the passed trailer model and
     * writes them into the order model.
     *
     * @param trailer VehicleModel with valid properties
     */
    private void setTrailer(VehicleModel trailer) {
        if (order != null) {
            order.setTrailerDescription(trailer.getTitle());
            // The short cast keeps only the low 16 bits, so a vehicle number of 40000 would be
            // stored as -25536.
            short trailerNr;
            try {
                trailerNr = (short) trailer.getNr();
            } catch (Exception e) {
                trailerNr = 0;
                Helper.showToast(OrderDataActivity.this, e.toString());
            }
            order.setTrailerNr(trailerNr);
            order.setTrailerPoliceNr(trailer.getLicensePlate());
            // fillValues() redraws every field but km from the model. Times that are already set
            // are kept, so only the trailer fields change.
            fillValues();
        }
    }

    /**
     * Resets all three trailer properties; a trailer number of 0 makes fillValues blank both
     * trailer fields.
     */
    private void clearTrailer() {
        if (order != null) {
            order.setTrailerDescription("");
            order.setTrailerNr((short) 0);
            order.setTrailerPoliceNr("");
            fillValues();
        }
    }

    /**
     * Listens to clicked events on the date views.
     */
    private class DateClickedListener implements View.OnClickListener {
        /**
         * One instance serves both date fields; the clicked view's id decides which time is shown
         * and which callback receives the result.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_data_startdate:
                    getDatePickerDialog(order.getActualStartTime(), new StartDateCallback()).show();
                    break;
                case R.id.order_data_enddate:
                    getDatePickerDialog(order.getActualEndTime(), new EndDateCallback()).show();
                    break;
                default:
            }
        }
    }

    /**
     * Listens to clicked events on the time views.
     */
    private class TimeClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Works like the date listener, but opens the time picker for the start or end time.
            switch (view.getId()) {
                case R.id.order_data_starttime:
                    getTimePickerDialog(order.getActualStartTime(), new StartTimeCallback()).show();
                    break;
                case R.id.order_data_endtime:
                    getTimePickerDialog(order.getActualEndTime(), new EndTimeCallback()).show();
                break;
                default:
            }
        }
    }

    /**
     * Handles the start date data.
     * If the date is picked and the ok button is pressed
     * the new data is set in the order and the views are refreshed.
     */
    private class StartDateCallback implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TimeZone tz = TimeZone.getDefault();
            // Starts from the current start time so that only the date changes; cal.set(year,
            // month, day) keeps hour, minute and second. For example, day 5 at 08:30 picked as day
            // 12 becomes day 12 at 08:30.
            Calendar cal = Helper.getCalFromMillis(order.getActualStartTime(), tz);
            // We update the date only in the Calendar object
            cal.set(year, monthOfYear, dayOfMonth);
            // The model is updated before the redraw, so fillValues shows the new date and does
            // not apply a default, since the time is positive.
            order.setActualStartTime(cal.getTimeInMillis());
            fillValues();
        }
    }

    /**
     * Handles the end date data.
     * If the date is picked and the ok button is pressed
     * the new data is set in the order and the views are refreshed.
     */
    private class EndDateCallback implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TimeZone tz = TimeZone.getDefault();
            // Same as the start date callback, but applied to the actual end time; the end is not
            // checked against the start until save.
            Calendar cal = Helper.getCalFromMillis(order.getActualEndTime(), tz);
            // We update the date only in the Calendar object
            cal.set(year, monthOfYear, dayOfMonth);
            order.setActualEndTime(cal.getTimeInMillis());
            fillValues();
        }
    }

    /**
     * Handles the start time data.
     * If the time is picked and the ok button is pressed
     * the new data is set in the order and the views are refreshed.
     */
    private class StartTimeCallback implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            TimeZone tz = TimeZone.getDefault();
            // Only hour and minute are replaced and seconds are zeroed: 08:30:45 picked as 09:15
            // becomes 09:15:00 on the same day. Milliseconds keep whatever the calendar from
            // Helper holds.
            Calendar cal = Helper.getCalFromMillis(order.getActualStartTime(), tz);
            // We update the time only in the Calendar object
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minutes);
            cal.set(Calendar.SECOND, 0);
            order.setActualStartTime(cal.getTimeInMillis());
            fillValues();
        }
    }

    /**
     * Handles the end time data.
     * If the time is picked and the ok button is pressed
     * the new data is set in the order and the views are refreshed.
     */
    private class EndTimeCallback implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            TimeZone tz = TimeZone.getDefault();
            // Mirrors the start time callback for the end time, with the same zeroing of seconds.
            Calendar cal = Helper.getCalFromMillis(order.getActualEndTime(), tz);
            // We update the time only in the Calendar object
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minutes);
            cal.set(Calendar.SECOND, 0);
            order.setActualEndTime(cal.getTimeInMillis());
            fillValues();
        }
    }

    /**
     * Listens to the 1326 check button and writes the results into the orderModel
     */
    private class ProMobilCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Writes straight into the model; the value is saved only when save runs.
            order.setProMobil1326(isChecked);
        }
    }
}
