/*
 * Android screen that either creates a fuel/cost entry for a vehicle or shows an existing entry
 * read-only. onCreate reads the "tankId" and "vehicleNr" intent extras and stops the screen early
 * if either is unusable. It then fills the fields from the stored entry or from the last
 * selections in Settings. Vehicle, cost type and tank station pickers share one result launcher,
 * and their results are routed back by a "req" extra in the returned data. Saving validates the
 * input, inserts a TankModel, moves the receipts folder 0 to the new entry's folder, then flags
 * the entry for sending.
 */
package ch.dornevik.xmobile.activities.tank;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.CostTypesActivity;
import ch.dornevik.xmobile.activities.general.TankstationsActivity;
import ch.dornevik.xmobile.activities.general.VehiclesActivity;
import ch.dornevik.xmobile.databasehandler.CostTypeTable;
import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.TankstationTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.databasehandler.model.TankstationModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own ActivityResultCallback, so every picker result arrives in
 * onActivityResult, whichever picker produced it.
 */
public class TanksNewActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    /**
     * The launcher API passes no request code, so these values travel as the "req" extra and are
     * read back from the result Intent to pick a handler.
     */
    private static final int REQUEST_COSTTYPE_INTENT = 1;
    private static final int REQUEST_TANKSTATION_INTENT = 2;
    private static final int REQUEST_VEHICLE_CODE = 3;

    private Toolbar toolbar;
    private EditText vehicleNr;
    private EditText vehicleName;
    private EditText date;
    private EditText costtypeNr;
    private EditText costtypeName;
    private EditText tankstationNr;
    private EditText tankstationName;
    private TextView quantityLabel;
    private EditText quantity;
    private EditText amount;
    private EditText km;
    private EditText rapportNr;
    private EditText bookingtext;

    /**
     * The current selections. saveTank reads the cost type and tank station numbers from these
     * fields, not from the text boxes, so a non-null value here is what isInputValid actually
     * checks.
     */
    private VehicleModel vehicle;
    private CostTypeModel costtype;
    private TankstationModel tankstation;
    private TankModel tank;
    /**
     * Used for both quantity and amount. Examples: "123456.78" and "." pass, while "1234567" (7
     * digits) and "1.234" (3 decimals) are refused, leaving the field unchanged.
     */
    private static class DecimalInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The match runs on the field's text as it would be after this edit. Returning "" drops the
            // typed characters and null keeps them. The pattern allows up to 6 integer digits plus
            // an optional '.' with up to 2 decimals, or a lone '.', or an empty field.
            Pattern mPattern = Pattern.compile("[0-9]{0,6}+((\\.[0-9]{0,2})?)|(\\.)?");
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            if (!matcher.matches())
                return "";
            return null;
        }
    }

    /**
     * Starts from the current time and replaces only year, month and day; DatePicker and Calendar
     * both use 0-based months. setDate then keeps only dd.MM.yyyy, so the time of day is dropped.
     */
    private class DateCallback implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            setDate(calendar);
        }
    }

    private ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Must run during onCreate, before the activity is started. It runs after the early finish()
     * checks, so a screen that closes at once never registers a launcher.
     */
    private void initCallback() {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanks_new);

        refViews();
        initToolbar();
        // In edit mode a tankId that matches no stored entry closes the screen. Without this,
        // initValues would dereference a null tank.
        if(isEditMode()) {
            setTank();
            if(tank == null) {
                Helper.showToast(this, R.string.no_tanks_exists);
                finish();
                return;
            }
        }

        // A vehicle number is required in both modes. A missing extra reads as 0 and closes the
        // screen.
        if(getVehicleNrFromIntent() == 0) {
            Helper.showToast(this, R.string.vehicle_not_found);
            finish();
            return;
        }

        initCallback();
        initValues();
        // Filters are attached only after initValues has written the stored values. A
        // three-decimal quantity such as 12.345 is therefore not run through the two-decimal
        // pattern.
        setInputFilters();
        setVisibility();
    }

    /**
     * Clears the temporary receipts folder 0. After a successful save it has already been renamed
     * away, so only receipts of an unsaved entry are removed here, when the screen closes (a
     * rotation keeps them).
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) FileHandler.deleteDirectory(FileHandler.getTanksFilesDir(this, 0));
        super.onDestroy();
    }

    private void refViews() {
        this.toolbar = findViewById(R.id.tanks_new_toolbar);
        this.vehicleNr = findViewById(R.id.tank_vehicle_nr);
        this.vehicleName = findViewById(R.id.tank_vehicle_name);
        this.date = findViewById(R.id.tanks_new_date);
        this.costtypeNr = findViewById(R.id.tanks_new_costtype_nr);
        this.costtypeName = findViewById(R.id.tanks_new_costtype_name);
        this.tankstationNr = findViewById(R.id.tanks_new_tankstation_nr);
        this.tankstationName = findViewById(R.id.tanks_new_tankstation_name);
        this.quantityLabel = findViewById(R.id.tanks_new_quantity_label);
        this.quantity = findViewById(R.id.tanks_new_quantity);
        this.amount = findViewById(R.id.tanks_new_amount);
        this.km = findViewById(R.id.tanks_new_km);
        this.rapportNr = findViewById(R.id.tanks_new_rapportnr);
        this.bookingtext = findViewById(R.id.tanks_new_bookingtext);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    /**
     * A missing "tankId" extra defaults to 0, so any intent without a positive id opens a new
     * entry.
     */
    private boolean isEditMode() {
        return getTankIdFromIntent() > 0;
    }

    private void setTank() {
        this.tank = new TankTable(this).get(getTankIdFromIntent());
    }

    private long getTankIdFromIntent() {
        return getIntent().getLongExtra("tankId", 0);
    }

    private int getVehicleNrFromIntent() {
        return getIntent().getIntExtra("vehicleNr", 0);
    }

    private void setInputFilters() {
        this.quantity.setFilters(new InputFilter[]{new DecimalInputFilter()});
        this.amount.setFilters(new InputFilter[]{new DecimalInputFilter()});
    }

    /**
     * In edit mode, the cost type and tank station are loaded into locals only, so their fields
     * stay null; save is hidden in that mode, so they are not read. Missing records leave blank
     * text. The unit is appended without a space, for example "Quantity(l)", whereas new mode and
     * picker results give "Quantity (l)".
     */
    private void initValues() {
        if(isEditMode()) {
            CostTypeModel costtype = new CostTypeTable(this).get(tank.getCostTypeNr());
            this.costtypeNr.setText(costtype!=null?String.valueOf(costtype.getNr()):"");
            this.costtypeName.setText(costtype!=null?costtype.getName():"");

            TankstationModel tankstation = new TankstationTable(this).get(tank.getTankstationNr());
            this.tankstationNr.setText(tankstation!=null?String.valueOf(tankstation.getNr()):"");
            this.tankstationName.setText(tankstation!=null?tankstation.getName():"");

            setDate(Helper.getCalFromMillis(tank.getDate(), TimeZone.getDefault()));

            String quantityLabelText;
            if(costtype!=null) {
                quantityLabelText = getString(R.string.quantity) + (!costtype.getUnit().isEmpty()?"(" + costtype.getUnit() + ")":"");
            } else {
                quantityLabelText = getString(R.string.quantity);
            }
            this.quantityLabel.setText(quantityLabelText);
            this.quantity.setText(Helper.floatToString(tank.getQuantity(), 3));
            this.amount.setText(Helper.floatToString(tank.getAmount(), 2));
            this.km.setText(Helper.intToString(tank.getKm()));
            this.rapportNr.setText(tank.getRapportNr());

            VehicleModel vehicle = getVehicleModel(tank.getVehicleNr());
            if(vehicle != null) {
                this.vehicle = vehicle;
                setVehicle(vehicle);
            }

            this.bookingtext.setText(tank.getBookingText());
        } else {
            setDate(Calendar.getInstance());
            // Defaults come from the last saved cost type, tank station and intent vehicle only
            // for projects other than the one tested here. For that project, only the date is
            // prefilled.
            if(Settings.getProject(this) != Project.AMSLER) {
                CostTypeModel costtype = new CostTypeTable(this).get(Settings.getLastSelectedCosttype(this));
                if(costtype!=null) {
                    this.costtype = costtype;
                    this.costtypeNr.setText(String.valueOf(costtype.getNr()));
                    this.costtypeName.setText(costtype.getName());

                    String quantityLabelText = getString(R.string.quantity) + (!costtype.getUnit().isEmpty()?" (" + costtype.getUnit() + ")":"");
                    this.quantityLabel.setText(quantityLabelText);
                }

                TankstationModel tankstation = new TankstationTable(this).get(Settings.getLastSelectedTankstation(this));
                if(tankstation!=null) {
                    this.tankstation = tankstation;
                    this.tankstationNr.setText(String.valueOf(tankstation.getNr()));
                    this.tankstationName.setText(tankstation.getName());
                }

                VehicleModel vehicle = getVehicleModel(getVehicleNrFromIntent());
                if(vehicle != null) {
                    this.vehicle = vehicle;
                    setVehicle(vehicle);
                }
            }
        }
    }

    /**
     * Together with the early return in editTextClicked and the hidden save item, this makes an
     * existing entry view-only.
     */
    private void setVisibility() {
        if(isEditMode()) {
            this.costtypeNr.setEnabled(false);
            this.costtypeNr.setClickable(false);
            this.costtypeName.setEnabled(false);
            this.costtypeName.setClickable(false);
            this.tankstationNr.setEnabled(false);
            this.tankstationNr.setClickable(false);
            this.tankstationName.setEnabled(false);
            this.tankstationName.setClickable(false);
            this.date.setEnabled(false);
            this.date.setClickable(false);
            this.quantity.setEnabled(false);
            this.amount.setEnabled(false);
            this.km.setEnabled(false);
            this.rapportNr.setEnabled(false);
            this.bookingtext.setEnabled(false);
            this.vehicleNr.setEnabled(false);
            this.vehicleName.setEnabled(false);
        }
    }

    /**
     * Maps the clicked view id to a picker. The date picker always opens on today, not on the date
     * currently shown.
     */
    public void editTextClicked(View view) {
        if(isEditMode()) return;
        int id = view.getId();
        if (id == R.id.tanks_new_costtype_nr || id == R.id.tanks_new_costtype_name) {
            launchCostTypesActivity();
        } else if (id == R.id.tanks_new_tankstation_nr || id == R.id.tanks_new_tankstation_name) {
            launchTankstationsActivity();
        } else if (id == R.id.tanks_new_date) {
            getDatePickerDialog(Calendar.getInstance(), new DateCallback()).show();
        } else if (id == R.id.tank_vehicle_nr || id == R.id.tank_vehicle_name) {
            launchVehiclesActivity();
        }
    }

    private void launchVehiclesActivity() {
        Intent vehiclesIntent = new Intent(this, VehiclesActivity.class);
        vehiclesIntent.putExtra("vehicles", true);
        vehiclesIntent.putExtra("req", REQUEST_VEHICLE_CODE);
        this.activityResultLauncher.launch(vehiclesIntent);
    }

    private void launchCostTypesActivity() {
        Intent costtypesIntent = new Intent(this, CostTypesActivity.class);
        costtypesIntent.putExtra("req", REQUEST_COSTTYPE_INTENT);
        activityResultLauncher.launch(costtypesIntent);
    }


    private void launchTankstationsActivity() {
        Intent tankstationsIntent = new Intent(this, TankstationsActivity.class);
        tankstationsIntent.putExtra("req", REQUEST_TANKSTATION_INTENT);
        activityResultLauncher.launch(tankstationsIntent);
    }

    /**
     * Results without data are ignored, and so is an unknown or missing "req" (default 0). Each
     * handler checks RESULT_OK itself.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if(data != null) {
            int resultCode = result.getResultCode();
            int req = data.getIntExtra("req", 0);
            switch (req) {
                case REQUEST_COSTTYPE_INTENT:
                    handleCosttypeResult(resultCode, data);
                    break;
                case REQUEST_TANKSTATION_INTENT:
                    handleTankstationResult(resultCode, data);
                    break;
                case REQUEST_VEHICLE_CODE:
                    handleVehicleResult(resultCode, data);
                    break;
            }
        }
    }

    /**
     * Looks up the picked vehicle by the long "id" extra. An id that matches nothing keeps the
     * previous selection.
     */
    private void handleVehicleResult(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            VehicleModel vehicle = new VehicleTable(this).get(data.getLongExtra("id", 0));
            if(vehicle != null) {
                this.vehicle = vehicle;
                setVehicle(vehicle);
            }
        }
    }

    /**
     * Looks up by vehicle number through the int overload, whereas picker results use the long id.
     * A hit is also stored in this.vehicle; a miss leaves the field as it was.
     */
    private VehicleModel getVehicleModel(int vehicleNr) {
        VehicleModel vehicle = new VehicleTable(this).get(vehicleNr);
        if(vehicle != null) this.vehicle = vehicle;
        return vehicle;
    }

    /**
     * The number written here is what getVehicleNr parses at save time, so the saved vehicle
     * follows this text box.
     */
    private void setVehicle(VehicleModel vehicle) {
        this.vehicle = vehicle;
        this.vehicleNr.setText(vehicle!=null?String.valueOf(vehicle.getNr()):"");
        this.vehicleName.setText(vehicle!=null?getVehicleText(vehicle):"");
    }

    /**
     * Example: title "Van" with plate "AB 1" gives "Van (AB 1)". With an empty plate, the result
     * is just "Van".
     */
    private String getVehicleText(VehicleModel vehicle) {
        return vehicle.getTitle() + (vehicle.getLicensePlate().isEmpty()?"":" (" + vehicle.getLicensePlate() + ")");
    }

    /**
     * A hit replaces the selection and refreshes the quantity label with the unit, e.g. "Quantity
     * (l)". A miss keeps the prior cost type.
     */
    private void handleCosttypeResult(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            CostTypeModel costtype = new CostTypeTable(this).get(data.getLongExtra("id", 0));
            if(costtype!=null) {
                this.costtype = costtype;
                this.costtypeNr.setText(String.valueOf(costtype.getNr()));
                this.costtypeName.setText(costtype.getName());

                String quantityLabelText = String.format("%s%s", getString(R.string.quantity),
                        (costtype.getUnit().isEmpty()?"":" (" + costtype.getUnit() + ")"));
                this.quantityLabel.setText(quantityLabelText);
            }
        }
    }

    private void handleTankstationResult(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            TankstationModel tankstation = new TankstationTable(this).get(data.getLongExtra("id", 0));
            if(tankstation!=null) {
                this.tankstation = tankstation;
                this.tankstationNr.setText(String.valueOf(tankstation.getNr()));
                this.tankstationName.setText(tankstation.getName());
            }
        }
    }

    /**
     * Only edit mode passes the entry id. For a new entry, saveReceipts later moves the temporary
     * folder 0 into the new entry's folder.
     */
    private void launchReceiptsActivity() {
        Intent attachmentsIntent = new Intent(this, TanksAttachmentsActivity.class);
        if(isEditMode()) {
            attachmentsIntent.putExtra("id", this.tank.getId());
        }
        startActivity(attachmentsIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tanks_new_optionsmenu, menu);
        // Saving is offered only for new entries. An existing entry can be viewed, and its
        // receipts opened, but not stored again.
        menu.findItem(R.id.tanks_new_optionsmenu_save).setVisible(!isEditMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tanks_new_optionsmenu_receipts) {
            launchReceiptsActivity();
        } else if ( item.getItemId() == R.id.tanks_new_optionsmenu_save) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invalid input shows an error dialog and keeps the screen open. finish() runs only after a
     * save attempt.
     */
    private void save() {
        if(isInputValid()) {
            saveTank();
            finish();
        }
    }

    /**
     * The entry is inserted with sendToServer false. It is flagged true only after the receipts
     * move has been attempted, so it is not marked for sending before its folder is handled. If
     * the insert fails (id <= 0), nothing is flagged. Folder 0 then stays in place and is removed
     * in onDestroy after finish().
     */
    private void saveTank() {
        TankModel tank = new TankModel();
        tank.setVehicleNr(getVehicleNr());

        long loginVehicle = Settings.getLoginVehicleFix(this);
        // A toast names the vehicle when it differs from the fixed login vehicle from Settings.
        if(loginVehicle != tank.getVehicleNr()) {
            Helper.showToast(this, "Die Tankung für das Fahrzeug " + tank.getVehicleNr() + " wurde gespeichert!");
        }

        // Parses the dd.MM.yyyy text written by setDate, with an empty time part. requireNonNull
        // throws if the helper returns null.
        long date = Objects.requireNonNull(Helper.getCalFromDateTimeString(getDate(), "")).getTimeInMillis();
        tank.setDate(date);
        tank.setCostTypeNr(this.costtype.getNr());
        tank.setTankstationNr(this.tankstation.getNr());
        tank.setQuantity(getQuantity());
        tank.setAmount(getAmount());
        tank.setKm(getKm());
        tank.setRapportNr(this.rapportNr.getText().toString());
        tank.setBookingText(this.bookingtext.getText().toString());
        tank.setSendToServer(false);

        TankTable tankTable = new TankTable(this);
        long id = tankTable.insert(tank);
        if(id > 0) {
            if(!saveReceipts(id)) {
                Helper.showToast(this, "Speichern der Belege fehlgeschlagen!");
            }
        }

        if(id > 0) {
            tank = new TankTable(this).get(id);
            tank.setSendToServer(true);
            new TankTable(this).update(tank);
        }

        // Remembered even when the insert failed, so the next new entry preselects the same cost
        // type and tank station.
        Settings.setLastSelectedCosttype(this, tank.getCostTypeNr());
        Settings.setLastSelectedTankstation(this, tank.getTankstationNr());
    }

    /**
     * Renames the whole temporary folder 0 to the folder for the new id, e.g. id 42 gives
     * getTanksFilesDir(this, 42). The result is that of File.renameTo, which is false when the
     * rename does not happen.
     */
    private boolean saveReceipts(long tankId) {
        File destinationDir = FileHandler.getTanksFilesDir(this, (int) tankId);
        return FileHandler.getTanksFilesDir(this, 0).renameTo(destinationDir);
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown. A zero amount is accepted
     * when the cost type is marked without amount, and a zero km when km is not mandatory for it.
     */
    private boolean isInputValid() {
        String errorMessage = null;
        if(costtype == null)
            errorMessage = getString(R.string.costtype_is_missing);
        else if(tankstation == null)
            errorMessage = getString(R.string.tankstation_is_missing);
        else if(!isDateValid())
            errorMessage = getString(R.string.date_is_missing);
        else if(getQuantity() <= 0F)
            errorMessage = getString(R.string.quantity_invalid);
        else if(getAmount() <= 0F && !costtype.isWithoutAmount())
            errorMessage = getString(R.string.amount_is_missing);
        else if(getKm() <= 0 && !costtype.isKmNotMandatory())
            errorMessage = getString(R.string.km_is_missing);
        else if(!isFutureDate())
            errorMessage = getString(R.string.tanks_in_future_not_allowed);

        if(errorMessage != null) {
            showErrorDialog(errorMessage);
            return false;
        }
        return true;
    }

    private void showErrorDialog(String message) {
        new InfoDialog(this)
                .setTopColorRes(R.color.dornevik_red)
                .setIcon(R.drawable.ic_error_outline_white)
                .setTitle(getString(R.string.error))
                .setMessage(message!=null?message:"")
                .show();
    }

    private boolean isDateValid() {
        return Helper.getCalFromDateString(getDate(), TimeZone.getDefault()) != null;
    }

    /**
     * Compares against tomorrow at 00:00:00.000 local time. Today, even late in the evening, gives
     * true, and tomorrow gives false. An unparsable date also gives false.
     */
    private boolean isFutureDate() {
        Calendar enteredDate = Helper.getCalFromDateString(getDate(), TimeZone.getDefault());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        return enteredDate != null && (tomorrow.getTimeInMillis() > enteredDate.getTimeInMillis());
    }

    /**
     * This text is the only source for getDate, isDateValid and saveTank, so its pattern must
     * match what those parsers expect.
     */
    private void setDate(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        this.date.setText(sdf.format(cal.getTime()));
    }

    /**
     * Passes the Calendar's 0-based month straight through, as DatePickerDialog expects.
     */
    private DatePickerDialog getDatePickerDialog(Calendar calendar, DatePickerDialog.OnDateSetListener dateListener) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(this, dateListener, year, month, day);
    }

    private String getDate() {
        return date.getText().toString();
    }

    /**
     * An empty or non-numeric field, or a number beyond int range, yields 0.
     */
    private int getVehicleNr() {
        try {
            return Integer.parseInt(this.vehicleNr.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Empty or unparsable text throws ParseException and yields 0. isInputValid then reports it as
     * an invalid quantity, because it requires more than 0.
     */
    private Float getQuantity() {
        try {
            return Objects.requireNonNull(Helper.getDecimalFormat().parse(this.quantity.getText().toString())).floatValue();
        } catch (ParseException ignored) {
            return 0F;
        }
    }

    /**
     * Parsed the same way as quantity. A 0 result is rejected unless the cost type is without
     * amount.
     */
    private Float getAmount() {
        try {
            return Objects.requireNonNull(Helper.getDecimalFormat().parse(this.amount.getText().toString())).floatValue();
        } catch (ParseException ignored) {
            return 0F;
        }
    }

    /**
     * Empty, non-numeric or out-of-range input gives 0. This counts as missing km unless the cost
     * type makes km optional.
     */
    private int getKm() {
        try {
            return Integer.parseInt(this.km.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
