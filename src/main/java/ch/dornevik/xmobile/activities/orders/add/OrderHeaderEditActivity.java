/*
 * Lets the user edit an existing order's header: vehicle, person, date, start and end time, and
 * whether to send the order to the device. It then posts the changes as JSON to the order-change
 * endpoint. onCreate fills the form from intent extras and local vehicle and person tables.
 * Vehicle and person are picked in separate list activities whose results come back through a
 * single launcher callback. Date and time pickers update the Calendar fields that save() later
 * merges into two timestamps. OrderHeaderEditCallback handles the HTTP reply, shows a toast, and
 * closes the screen on success.
 */
package ch.dornevik.xmobile.activities.orders.add;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.PersonsActivity;
import ch.dornevik.xmobile.activities.general.VehiclesActivity;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHeaderEditActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private EditText vehicleNr;

    private EditText vehicleName;

    private EditText personNr;

    private EditText personName;

    private EditText date;

    private Calendar dateValue;

    private EditText timeFrom;

    private Calendar timeFromValue;

    private EditText timeTo;

    private Calendar timeToValue;

    private CheckBox sendToDevice;

    private Toolbar toolbar;

    private LinearLayout vehicleWrapper;

    private LinearLayout personWrapper;

    private LinearLayout sendToDeviceWrapper;

    private RelativeLayout progressBarLayout;

    /**
     * Currently selected vehicle; null when none was found. save() then sends 0 as its number.
     */
    private VehicleModel vehicle;

    private PersonModel person;

    /**
     * Sent to the picker activity as the "req" extra; onActivityResult reads it back from the
     * returned intent to decide which handler runs.
     */
    private static final int VEHICLE_REQUEST_CODE = 1;

    private static final int PERSON_REQUEST_CODE = 2;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order matters: views must be looked up before the toolbar, values and visibility use
        // them, and the launcher is registered during creation, before any picker can be launched.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_header_edit);

        refViews();
        initToolbar();
        initCallback();
        setValues();
        setVisibility();
    }


    private void refViews() {

        this.toolbar = findViewById(R.id.order_header_edit_toolbar);
        this.vehicleWrapper = findViewById(R.id.order_header_edit_vehicle_wrapper);
        this.personWrapper = findViewById(R.id.order_header_edit_person_wrapper);
        this.sendToDeviceWrapper = findViewById(R.id.order_header_edit_send_to_device_wrapper);
        this.vehicleNr = findViewById(R.id.order_header_edit_vehicle_nr);
        this.vehicleName = findViewById(R.id.order_header_edit_vehicle_name);
        this.personNr = findViewById(R.id.order_header_edit_person_nr);
        this.personName = findViewById(R.id.order_header_edit_person_name);
        this.date = findViewById(R.id.order_header_edit_date);
        this.timeFrom = findViewById(R.id.order_header_edit_time_from);
        this.timeTo = findViewById(R.id.order_header_edit_time_to);
        this.sendToDevice = findViewById(R.id.order_header_edit_send_to_device);
        this.progressBarLayout = findViewById(R.id.order_header_edit_progress);
    }

    /**
     * The activity is its own result callback, so vehicle and person results both arrive in
     * onActivityResult and are told apart only by the "req" extra.
     */
    private void initCallback() {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    /**
     * Retrieves order nr from intent.
     * @return Int
     */
    private int getOrderNrFromIntent() {
        return getIntent().getIntExtra("orderNr", 0);
    }

    /**
     * Retrieves vehicle nr from intent.
     * @return Int
     */
    private int getVehicleNrFromIntent() {
        return getIntent().getIntExtra("vehicleNr", 0);
    }

    /**
     * Retrieves person nr from intent.
     * @return Int
     */
    private int getPersonNrFromIntent() {
        return getIntent().getIntExtra("personNr", 0);
    }

    /**
     * Retrieves date from intent.
     * @return Long
     */
    private long getDateFromIntent() {
        return getIntent().getLongExtra("date", 0L);
    }

    /**
     * Retrieves time from from intent.
     * @return Long
     */
    private long getTimeFromFromIntent() {
        return getIntent().getLongExtra("timeFrom", 0L);
    }

    /**
     * Retrieves time to from intent.
     * @return Long
     */
    private long getTimeToFromIntent() {
        return getIntent().getLongExtra("timeTo", 0L);
    }

    /**
     * Retrieves detail state from intent.
     * @return DetailState
     */
    private DetailState getStateFromIntent() {
        // With no "state" extra, 0 is passed to the mapping.
        return DetailState.getOrderDetailState(getIntent().getIntExtra("state", 0));
    }

    /**
     * Sets values in views.
     */
    private void setValues() {

        // The intent carries the vehicle number, and the table lookup turns it into a model; if
        // the lookup returns null the vehicle fields stay empty.
        this.vehicle = new VehicleTable(this).get(getVehicleNrFromIntent());
        if(this.vehicle != null) {
            this.vehicleNr.setText(String.valueOf(this.vehicle.getNr()));
            // The label is the title, plus the plate in parentheses when the plate is non-empty,
            // e.g. title "Van 3" with plate "AB 123" gives "Van 3 (AB 123)".
            String v = this.vehicle.getTitle() +
                    (this.vehicle.getLicensePlate().isEmpty() ? "" : (" (" + this.vehicle.getLicensePlate() + ")"));
            this.vehicleName.setText(v);
        }

        this.person = new PersonTable(this).get(getPersonNrFromIntent());
        if(this.person != null) {
            this.personNr.setText(String.valueOf(person.getNr()));
            String p = this.person.getForename() + " " + this.person.getLastname();
            this.personName.setText(p);
        }

        // Date and both times are kept as separate Calendars in the default time zone; only the
        // date's year, month and day and the times' time of day are later combined in
        // getMillisFromDateTime.
        this.dateValue = Helper.getCalFromMillis(getDateFromIntent(), TimeZone.getDefault());
        setDate(this.date, dateValue);

        this.timeFromValue = Helper.getCalFromMillis(getTimeFromFromIntent(), TimeZone.getDefault());
        this.timeToValue = Helper.getCalFromMillis(getTimeToFromIntent(), TimeZone.getDefault());
        setTime(this.timeFrom, timeFromValue);
        setTime(this.timeTo, timeToValue);

        // The send-to-device option is offered and pre-checked only when the incoming state is
        // UNDEFINED; for every other state it is hidden and unchecked, so save() sends false.
        if(getStateFromIntent() == DetailState.UNDEFINED) {
            this.sendToDeviceWrapper.setVisibility(View.VISIBLE);
            this.sendToDevice.setChecked(true);
        } else {
            this.sendToDeviceWrapper.setVisibility(View.GONE);
            this.sendToDevice.setChecked(false);
        }

    }

    /**
     * Sets visibility of views.
     */
    private void setVisibility() {

        // A vehicle login shows only the vehicle picker. Otherwise the person picker is always
        // shown, and the vehicle picker is added only when the setting for considering the order's
        // person is on.
        if(isWithVehicle()) {
            this.personWrapper.setVisibility(View.GONE);
            this.vehicleWrapper.setVisibility(View.VISIBLE);
        } else {
            if(Settings.isOrdertransmissionConsiderPersonFromOrder(this)) {
                this.personWrapper.setVisibility(View.VISIBLE);
                this.vehicleWrapper.setVisibility(View.VISIBLE);
            } else {
                this.personWrapper.setVisibility(View.VISIBLE);
                this.vehicleWrapper.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Indicates is in settings logged in a vehicle.
     * @return Vehicle exists or not
     */
    private boolean isWithVehicle() {
        // True when the login is by vehicle or a fixed login vehicle number above zero is
        // configured.
        return Settings.isLoginVehicle(this)
                || Settings.getLoginVehicleFix(this) > 0;
    }

    /**
     * For showing vehicle, person, date and time pickers.
     * @param v edittext
     */
    public void editTextClicked(View v) {
        // Number and name fields of the same entity open the same picker. The date and time
        // dialogs open at the current date and time, not at the values already shown.
        switch(v.getId()) {
            case R.id.order_header_edit_vehicle_nr:
            case R.id.order_header_edit_vehicle_name:
                launchVehiclesActivity();
                break;
            case R.id.order_header_edit_person_nr:
            case R.id.order_header_edit_person_name:
                launchPersonsActivity();
                break;
            case R.id.order_header_edit_date:
                getDatePickerDialog(Calendar.getInstance(), this.dateCallback)
                        .show();
                break;
            case R.id.order_header_edit_time_from:
                getTimePickerDialog(Calendar.getInstance(), this.timeFromCallback)
                        .show();
                break;
            case R.id.order_header_edit_time_to:
                getTimePickerDialog(Calendar.getInstance(), this.timeToCallback)
                        .show();
                break;
        }
    }

    /**
     * Open vehicles activity.
     */
    private void launchVehiclesActivity() {
        // The request code travels in the extra; the launcher itself carries no request code, so
        // the picker must return it in its result intent for the routing in onActivityResult to
        // work.
        Intent i = new Intent(this, VehiclesActivity.class);
        i.putExtra("req", VEHICLE_REQUEST_CODE);
        this.activityResultLauncher.launch(i);
    }

    /**
     * Open persons activity.
     */
    private void launchPersonsActivity() {
        Intent i = new Intent(this, PersonsActivity.class);
        i.putExtra("req", PERSON_REQUEST_CODE);
        this.activityResultLauncher.launch(i);
    }

    @Override
    public void onActivityResult(ActivityResult result) {

        // A result without an intent, for example a cancelled picker that sets no data, is ignored
        // entirely.
        Intent data = result.getData();

        if(data != null) {

            // A missing "req" extra reads as 0, which matches neither picker code and goes to the
            // default branch.
            int requestCode = data.getIntExtra("req", 0);

            switch(requestCode) {
                case VEHICLE_REQUEST_CODE:
                    handleOnVehicleResult(result.getResultCode(), data);
                    break;
                case PERSON_REQUEST_CODE:
                    handleOnPersonResult(result.getResultCode(), data);
                    break;
                default:
                    // Unknown codes go to the framework's legacy result method, with the code from
                    // the extra used as the request code.
                    super.onActivityResult(data.getIntExtra("req", 0), result.getResultCode(), data);
                    break;
            }
        }
    }

    /**
     * Handles result of vehicle picker.
     * @param resultCode
     * @param data intent
     */
    private void handleOnVehicleResult(int resultCode, Intent data) {
        // The picker returns the row id under "id", which is looked up as a long; this differs
        // from setValues, which looks up by the vehicle number from the intent.
        if(resultCode == RESULT_OK) {
            this.vehicle = new VehicleTable(this).get(data.getLongExtra("id", 0));
            if(this.vehicle != null) {
                this.vehicleNr.setText(String.valueOf(this.vehicle.getNr()));
                // The label is built the same way as in setValues, so both paths show the same
                // text for the same vehicle.
                String v = this.vehicle.getTitle() +
                        (this.vehicle.getLicensePlate().isEmpty() ? "" : (" (" + this.vehicle.getLicensePlate() + ")"));
                this.vehicleName.setText(v);
            }
        }
    }

    /**
     * Handles result of person picker.
     * @param resultCode
     * @param data intent
     */
    private void handleOnPersonResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            // Looks the person up by the returned "id"; if nothing is found, the previous person
            // and fields stay as they were.
            this.person = new PersonTable(this).get(data.getLongExtra("id", 0));
            if(this.person != null) {
                this.personNr.setText(String.valueOf(this.person.getNr()));
                String p = this.person.getForename() + " " + this.person.getLastname();
                this.personName.setText(p);
            }
        }
    }

    /**
     * Builds the change request from the current fields. Vehicle and person numbers fall back to 0
     * when none is selected. The order number from the intent is appended to the path, e.g. order
     * 42 gives "/Auftrag/Aenderung/42".
     */
    private void save() {

        JSONObject object = new JSONObject();

        try {

            object.put("FahrzeugNr", (this.vehicle != null ?  this.vehicle.getNr() : 0));

            object.put("PersonNr", (this.person != null ? this.person.getNr() : 0));

            // Start and end share the chosen date and differ only in time of day. In the pattern,
            // Z writes the numeric zone offset, e.g. +0000.
            object.put("ZeitVon", Helper.getMillisAsFormattedStringUTC(
                    getMillisFromDateTime(this.dateValue, this.timeFromValue),
                    "yyyy-MM-dd'T'HH:mm:ssZ"));

            object.put("ZeitBis", Helper.getMillisAsFormattedStringUTC(
                    getMillisFromDateTime(this.dateValue, this.timeToValue),
                    "yyyy-MM-dd'T'HH:mm:ssZ"));

            object.put("AnGeraetUebermitteln", this.sendToDevice.isChecked());

        } catch(JSONException e) {
            // A JSON error only shows a toast; the request below is still sent with whatever keys
            // were put before the failure.
            e.printStackTrace();
            Helper.showToast(this, Helper.getExceptionString(e));
        }

        // The progress overlay stays visible until OrderHeaderEditCallback hides it on failure or
        // after the response is handled.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendPostRequest(
                new JsonCustom(this).getRequestUrl("/Auftrag/Aenderung/" + getOrderNrFromIntent()),
                new OrderHeaderEditCallback(),
                object,
                this);
    }

    /**
     * Returns date with time from values.
     * @param date
     * @param time
     * @return Long
     */
    private long getMillisFromDateTime(Calendar date, Calendar time) {
        // Copies year, month and day from date into the time Calendar itself, so the passed time
        // object is changed, and keeps its hour, minute, second and millisecond. For example, day
        // D of month M with a time of 08:30 gives the millis of day D, month M at 08:30.
        time.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return time.getTimeInMillis();
    }

    /**
     * Set visibility of progress bar.
     * @param visibility
     */
    private void setProgressBarVisibility(int visibility) {
        this.progressBarLayout.setVisibility(visibility);
    }

    private boolean inputsValid() {

        String error = null;

        // Validation parses the displayed texts rather than the Calendar fields, so it checks what
        // the user sees in the dd.MM.yyyy and HH:mm formats.
        if(Helper.getCalFromDateString(this.date.getText().toString(), TimeZone.getDefault()) == null) {
            error = getString(R.string.date_is_required);
        }

        // Both times are parsed the same way and compared as millis, so equal times pass. If both
        // checks fail, this message replaces the date message and only one error is shown.
        if(Objects.requireNonNull(Helper.getCalFromTimeString(this.timeFrom.getText().toString(), TimeZone.getDefault())).getTimeInMillis() >
                Objects.requireNonNull(Helper.getCalFromTimeString(this.timeTo.getText().toString(), TimeZone.getDefault())).getTimeInMillis()) {
            error = getString(R.string.from_time_can_not_be_greater_than_to_date);
        }

        if(error != null) {
            showErrorDialog(error);
            return false;
        }
        return true;
    }

    private void showErrorDialog(String msg) {
        new InfoDialog(this)
                .setTopColorRes(R.color.dornevik_red)
                .setIcon(R.drawable.ic_error_outline_white)
                .setTitle(getString(R.string.error))
                .setMessage(msg == null ? "" : msg)
                .show();
    }

    /**
     * DatePickerDialog takes a zero-based month, matching Calendar.MONTH, so the value from the
     * Calendar is passed on unchanged.
     */
    private DatePickerDialog getDatePickerDialog(Calendar now, DatePickerDialog.OnDateSetListener callback) {
        return new DatePickerDialog(
                this,
                callback,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
    }

    private TimePickerDialog getTimePickerDialog(Calendar now, TimePickerDialog.OnTimeSetListener callback) {
        return new TimePickerDialog(this,
                callback,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true);
    }

    /**
     * Formats into a string and sets a date value in a TextView element.
     * @param tv TextView
     * @param cal value of date
     */
    private void setDate(EditText tv, Calendar cal) {
        // Uses the default locale; with this purely numeric pattern, only the digits the locale
        // uses can change.
        tv.setText(
                new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                        .format(cal.getTime()));
    }

    /**
     * Formats into a string and sets a time value in a TextView element.
     * @param tv TextView
     * @param cal value of time
     */
    private void setTime(EditText tv, Calendar cal) {
        tv.setText(
                new SimpleDateFormat("HH:mm", Locale.getDefault())
                        .format(cal.getTime()));
    }


    // region callback
    DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Starts from the current moment, so dateValue also holds the current time of day;
            // only its year, month and day are read in getMillisFromDateTime.
            dateValue = Calendar.getInstance();
            dateValue.set(Calendar.YEAR, year);
            dateValue.set(Calendar.MONTH, month);
            dateValue.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            setDate(date, dateValue);
        }
    };

    TimePickerDialog.OnTimeSetListener timeFromCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Seconds and milliseconds are zeroed so the sent start time is on the exact minute.
            // The date part here is today and is replaced by the chosen date when saving.
            timeFromValue = Calendar.getInstance();
            timeFromValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
            timeFromValue.set(Calendar.MINUTE, minute);
            timeFromValue.set(Calendar.SECOND, 0);
            timeFromValue.set(Calendar.MILLISECOND, 0);

            setTime(timeFrom, timeFromValue);
        }
    };

    TimePickerDialog.OnTimeSetListener timeToCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Same handling as the start time; the end time also gets the chosen date in
            // getMillisFromDateTime, so it can only fall later in the same day.
            timeToValue = Calendar.getInstance();
            timeToValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
            timeToValue.set(Calendar.MINUTE, minute);
            timeToValue.set(Calendar.SECOND, 0);
            timeToValue.set(Calendar.MILLISECOND, 0);

            setTime(timeTo, timeToValue);
        }
    };
    // endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.order_header_edit_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.order_header_edit_optionsmenu_save:

                // Nothing is sent when validation fails; inputsValid has already shown an error
                // dialog in that case.
                if(inputsValid()) {
                    save();
                }

                break;
            default:
                break;
        }

        // The superclass call also runs for the save item, after the request has been started.
        return super.onOptionsItemSelected(item);
    }

    // region callbacks
    private class OrderHeaderEditCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {

            // The failure is logged first; the toast and hiding the progress overlay are posted to
            // the main thread because views must not be touched from the calling thread.
            XLog.e(OrderHeaderEditActivity.this, LogType.JSON, e);

            runOnUiThread(() -> {
                Helper.showToast(OrderHeaderEditActivity.this, R.string.send_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

            try {
                // The body is read once as a string and parsed as a JSON object; the reply is then
                // passed to the shared response handler.
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonCustom(OrderHeaderEditActivity.this).handleResponseObject(jsonObject);

                // Success shows the stored message and closes the screen; no result is set for the
                // caller.
                runOnUiThread(() -> {
                    Helper.showToast(OrderHeaderEditActivity.this, R.string.stored);
                    finish();
                });

            } catch(JSONException e) {
                // A body that is not a JSON object leaves the screen open with the error text as a
                // toast, so the user can retry.
                XLog.e(OrderHeaderEditActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(
                        OrderHeaderEditActivity.this,
                        Helper.getExceptionString(e)));
            }

            // Runs after both the success and the JSON-error paths, so the progress overlay is
            // always hidden once a response arrives; on success it is posted after finish().
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }
    // endregion

}
