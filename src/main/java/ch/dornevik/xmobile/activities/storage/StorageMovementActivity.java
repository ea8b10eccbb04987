/*
 * Records storage movements: the user picks a movement type, date and time, and fills in order,
 * product, storage area and quantity by typing or by barcode scans delivered through a broadcast
 * receiver. Scans of a storage area or a product trigger HTTPS lookups whose callbacks fill in
 * descriptions on the UI thread. Pressing store, or Enter in the quantity field, validates all
 * inputs and inserts a StorageMovementModel into StorageMovementTable. The selected movement type
 * decides which order fields are shown and which positions screen the positions button opens. The
 * receiver and SoundPool are set up in onCreate and released in onDestroy.
 */
package ch.dornevik.xmobile.activities.storage;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.StorageMovementTable;
import ch.dornevik.xmobile.databasehandler.model.StorageMovementModel;
import ch.dornevik.xmobile.dialogs.AlertDialogFragment;
import ch.dornevik.xmobile.helper.BH84ScannerHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.module.storage.enums.MovementType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageMovementActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String LOG_TAG = StorageMovementActivity.class.getCanonicalName();
    /**
     * getDate and getTime parse the field texts back with these same formatters, so the fields
     * must keep the dd.MM.yyyy and HH:mm shapes for validation to pass.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Toolbar toolbar;
    private Spinner movementType;
    private EditText date;
    private EditText time;
    private TextView orderLabel;
    private EditText order;
    private Button positions;
    private TextView productDescription;
    private EditText product;
    private TextView storageAreaDescription;
    private EditText storageArea;
    private EditText quantity;
    private Button btnStore;
    /**
     * Created in setSoundPool and released in onDestroy; okBeep holds the sample id returned by
     * load, which playSound passes to play.
     */
    SoundPool soundPool = null;
    private int okBeep;

    /**
     * Registered in onCreate and unregistered in onDestroy. It hands the barcode that
     * BH84ScannerHelper extracts from each broadcast to handleScannedBarcode.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScannedBarcode(BH84ScannerHelper.getScannedBarcode(intent));
        }
    };


    // ---------- create / destroy
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_movement);

        // Order matters: views must be looked up before the toolbar, spinner and listeners use
        // them, and the sound pool must exist before a scan can reach playSound.
        refViews();
        initToolbar();
        setSpinner();
        setListeners();
        setSoundPool();
        BH84ScannerHelper.registerReceiver(this, scanReceiver);

        init();
    }

    @Override
    protected void onDestroy() {
        BH84ScannerHelper.unregisterReceiver(this, scanReceiver);
        soundPool.release();
        super.onDestroy();
    }

    private void refViews() {
        toolbar = findViewById(R.id.storage_movement_toolbar);
        movementType = findViewById(R.id.storage_movement_types);
        date = findViewById(R.id.storage_date);
        orderLabel = findViewById(R.id.storage_order_label);
        order = findViewById(R.id.storage_order);
        positions = findViewById(R.id.storage_purchase_positions);
        time = findViewById(R.id.storage_time);
        productDescription = findViewById(R.id.storage_product_description);
        product = findViewById(R.id.storage_product);
        storageAreaDescription = findViewById(R.id.storage_area_description);
        storageArea = findViewById(R.id.storage_area);
        quantity = findViewById(R.id.storage_quantity);
        btnStore = findViewById(R.id.storage_store);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setSpinner() {
        // Entries come from the storage_movements array. getMovementType maps the selected text
        // back to a MovementType by comparing it with the incoming, outgoing and inventory
        // strings, so the array texts must match those strings exactly.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.storage_movements, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        movementType.setAdapter(adapter);
    }

    private void setListeners() {
        // Both picker dialogs are built once here, with the date and time of this moment as their
        // initial values.
        final Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this,
                new DateDialog(),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        timePickerDialog = new TimePickerDialog(this,
                new TimeDialog(),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);

        date.setOnClickListener(new OnDateClicked());
        time.setOnClickListener(new OnTimeClicked());
        movementType.setOnItemSelectedListener(new MovementTypeChanged());
        quantity.setOnKeyListener(new QuantityKeyListener());
        positions.setOnClickListener(new PositionsClicked());
        btnStore.setOnClickListener(this);
    }

    private void init() {
        // Prefills date and time with the current moment and moves focus to the storage area field
        // with the keyboard hidden.
        setDate(dateFormatter.format(Calendar.getInstance().getTime()));
        setTime(timeFormatter.format(Calendar.getInstance().getTime()));
        setFocus(storageArea);
    }

    private void setSoundPool() {
        // Allows up to 10 sounds to play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        okBeep = soundPool.load(this, R.raw.ok_beep, 1);
    }
    // -------------------------------------------------------------------------------------------------------------


    @Override
    public void onClick(View view) {
        // isInputValid shows its own error dialog, so an invalid form returns here without storing
        // anything.
        if (isInputValid()) {
            StorageMovementModel objStorageMovement = new StorageMovementModel();
            objStorageMovement.setType(getMovementType());
            // getDateTime calls requireNonNull on getDate and getTime, which holds here because
            // isInputValid checked both just before.
            objStorageMovement.setTimestamp(getDateTime().getTimeInMillis());
            objStorageMovement.setOrder(getOrder());
            objStorageMovement.setProduct(getProduct());
            objStorageMovement.setStorageArea(getStorageArea());
            objStorageMovement.setQuantity(getQuantity());

            StorageMovementTable objTable = new StorageMovementTable(this);
            objTable.insert(objStorageMovement);
            Helper.showToast(this, R.string.stored);

            // Only product, its description and quantity are cleared; storage area, order, type,
            // date and time stay for the next entry.
            product.setText("");
            productDescription.setText("");
            quantity.setText("");
        }
    }

    /**
     * Called both when the spinner selection changes and after every scan.
     */
    private void handleView() {
        switch (getMovementType()) {
            case INCOMING: {
                orderLabel.setText(R.string.purchaseorder);
                orderLabel.setVisibility(View.VISIBLE);
                order.setVisibility(View.VISIBLE);
                positions.setVisibility(View.VISIBLE);
                break;
            }

            case OUTGOING: {
                orderLabel.setText(R.string.order);
                orderLabel.setVisibility(View.VISIBLE);
                order.setVisibility(View.VISIBLE);
                positions.setVisibility(View.VISIBLE);
                break;
            }

            // Inventory and undefined types hide the order fields and clear the order text, so
            // getOrder then yields 0 for the stored movement.
            default: {
                orderLabel.setText(R.string.order);
                order.setText("");
                orderLabel.setVisibility(View.GONE);
                order.setVisibility(View.GONE);
                positions.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void launchPurchasePositionsActivity() {
        Intent objIntent = new Intent(this, StoragePurchasePositionsActivity.class);
        objIntent.putExtra("purchase", order.getText().toString());

        startActivity(objIntent);
    }

    private void launchOrderPositionsActivity() {
        Intent objIntent = new Intent(this, StorageOrderPositionsActivity.class);
        // StorageOrderPositionsActivity reads this "order" extra and shows a toast and finishes
        // when it is missing.
        objIntent.putExtra("order", order.getText().toString());

        startActivity(objIntent);
    }

    private void handleScannedBarcode(String strBarcode) {
        // The beep plays for every broadcast, even when no barcode string could be extracted.
        playSound(okBeep);

        if (strBarcode != null) {
            // Asterisks are removed anywhere in the code, e.g. "*4711*" becomes "4711", before the
            // prefix checks below.
            strBarcode = strBarcode.replace("*", "");
            // A leading "$" marks a storage area: "$12" puts "12" into the field and asks the
            // server for its names. Uri.encode escapes the remainder so that its characters cannot
            // break the request path.
            if (strBarcode.startsWith("$")) { //Lager
                storageAreaDescription.setText("");
                storageArea.setText(strBarcode.substring(1));
                HttpHelper.sendRequest(
                        "https://" + Settings.getServerIP1(this) +
                                ":" + Settings.getServerPort(this) +
                                "/Lager/LagerBezeichnungen/" + Uri.encode(strBarcode.substring(1)) + "?version=1",
                        new StorageAreaCallback(), this
                );

            } else if (strBarcode.startsWith("XWAU")) { //Ausgang mit WKM ID z.B. XWAU5 mit WKM ID 5
                // "XWAU5" yields order "5" and selects the second spinner entry, while the XWBE
                // branch selects the first. Both rely on the entry order of the storage_movements
                // array.
                order.setText(strBarcode.substring(4));
                movementType.setSelection(1);
            } else if (strBarcode.startsWith("XWBE")) { //Eingang mit WKM ID z.B. XWBE5 mit WKM ID 5
                order.setText(strBarcode.substring(4));
                movementType.setSelection(0);
            } else {
                productDescription.setText("");
                // The whole cleaned code goes into the product field. The lookup requests only the
                // WKM.Bezeichnung field, which ProductCallback displays.
                product.setText(strBarcode);
                HttpHelper.sendRequest(
                        "https://" + Settings.getServerIP1(this) +
                                ":" + Settings.getServerPort(this) +
                                "/Lager/Material/" + Uri.encode(strBarcode) + "?fields=WKM.Bezeichnung&version=1",
                        new ProductCallback(), this
                );

            }
            // Focus returns to the storage area after every scan. handleView runs directly so the
            // order fields follow a type just changed by setSelection.
            setFocus(storageArea);
            handleView();
        }
    }

    /**
     * Moving the cursor to the end and hiding the soft keyboard keeps the screen free for scanner
     * input while the field stays focused.
     */
    private void setFocus(EditText objEditText) {
        objEditText.requestFocus();
        objEditText.setSelection(objEditText.getText().length());
        InputMethodManager objInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        objInputManager.hideSoftInputFromWindow(objEditText.getWindowToken(), 0);
    }

    private void playSound(int intRawId) {
        AudioManager objAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = objAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = objAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the current music stream volume; e.g. volume 5 of max 15 plays at
        // about 0.33, and volume 0 makes the beep silent.
        float volume = actualVolume / maxVolume;
        soundPool.play(intRawId, volume, volume, 1, 0, 1f);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one dialog appears per
     * attempt.
     */
    private boolean isInputValid() {
        if (getMovementType() == MovementType.UNDEFINED) {
            showAlertDialog(getString(R.string.movement_invalid));
            return false;
        } else if (getDate() == null) {
            showAlertDialog(getString(R.string.date_invalid));
            return false;
        } else if (getTime() == null) {
            showAlertDialog(getString(R.string.time_invalid));
            return false;
        } else if (getOrder() == null) {
            // The label text selects the message, because handleView sets it to the purchase-order
            // string only for INCOMING.
            if (orderLabel.getText().equals(getString(R.string.purchaseorder))) {
                showAlertDialog(getString(R.string.purchaseorder_nr_invalid));
            } else {
                showAlertDialog(getString(R.string.order_nr_invalid));
            }
            return false;
        } else if (getStorageArea() == null) {
            showAlertDialog(getString(R.string.storagearea_invalid));
            return false;
        } else if (getProduct() == null) {
            showAlertDialog(getString(R.string.product_invalid));
            return false;
        } else if (getQuantity() == null) {
            showAlertDialog(getString(R.string.quantity_invalid));
            return false;
        } else if (getMovementType() != MovementType.INVENTORY && getQuantity() <= 0) {
            showAlertDialog(getString(R.string.quantity_invalid));
            return false;
        } else if (getMovementType() == MovementType.INCOMING && getOrder() != null && getOrder() <= 0) {
            showAlertDialog(getString(R.string.purchaseorder_nr_invalid));
            return false;
        }
        return true;
    }

    private void showAlertDialog(String strMessage) {
        new AlertDialogFragment(
                null, //callback
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null), //icon
                getString(R.string.error), //title
                strMessage, //message
                getString(R.string.ok), //button label
                ""
        ).show(getFragmentManager(), "alertDialog");
    }

    private MovementType getMovementType() {
        // String.valueOf turns a null selection into the text "null", which matches none of the
        // strings and yields UNDEFINED.
        String strMovement = String.valueOf(movementType.getSelectedItem());
        if (strMovement.equals(getString(R.string.incoming))) {
            return MovementType.INCOMING;
        } else if (strMovement.equals(getString(R.string.outgoing))) {
            return MovementType.OUTGOING;
        } else if (strMovement.equals(getString(R.string.inventory))) {
            return MovementType.INVENTORY;
        } else {
            return MovementType.UNDEFINED;
        }
    }

    private Calendar getDate() {
        try {
            // The parsed date sits at midnight; getDateTime takes only year, month and day from
            // it. SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
            // into the next month instead of failing.
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(dateFormatter.parse(date.getText().toString()));

            return calDate;
        } catch (ParseException e) {
            return null;
        }
    }

    private Calendar getTime() {
        try {
            Calendar calTime = Calendar.getInstance();
            // The parsed time lands on the epoch day; only hour and minute are used later.
            calTime.setTime(timeFormatter.parse(time.getText().toString()));

            return calTime;
        } catch (ParseException e) {
            return null;
        }
    }

    private Calendar getDateTime() {
        Calendar calDateTime = Calendar.getInstance();
        Calendar calDate = getDate();
        Calendar calTime = getTime();

        // Date parts come from the date field, and hour and minute from the time field. Seconds
        // and milliseconds are not set, so they keep the values of the moment getInstance was
        // called.
        calDateTime.set(Objects.requireNonNull(calDate).get(Calendar.YEAR),
                calDate.get(Calendar.MONTH),
                calDate.get(Calendar.DAY_OF_MONTH),
                Objects.requireNonNull(calTime).get(Calendar.HOUR_OF_DAY),
                calTime.get(Calendar.MINUTE));

        return calDateTime;
    }

    private void setDate(String strDate) {
        date.setText(strDate);
    }

    private void setTime(String strTime) {
        time.setText(strTime);
    }

    /**
     * Empty or unparseable text gives 0 rather than null; e.g. "12a" yields 0.
     */
    private Integer getOrder() {
        try {
            if (order.getText().toString().isEmpty()) {
                return 0;
            }
            return Integer.parseInt(order.getText().toString());
        } catch (NumberFormatException | NullPointerException ex) {
            return 0;
        }
    }

    private Integer getProduct() {
        try {
            // Empty or unparseable product text yields null.
            return Integer.parseInt(product.getText().toString());
        } catch (NumberFormatException | NullPointerException ex) {
            return null;
        }
    }

    private Integer getStorageArea() {
        try {
            // Empty text also throws NumberFormatException here, which gives null and the storage
            // area error.
            return Integer.parseInt(storageArea.getText().toString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private Float getQuantity() {
        try {
            // Any text that Helper.parseFloat rejects with a ParseException yields null and the
            // quantity error.
            return Helper.parseFloat(quantity.getText().toString());
        } catch (ParseException e) {
            return null;
        }
    }


    // ------------- inner listeners
    private class DateDialog implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are replaced; the month arrives zero-based from the picker,
            // as Calendar expects. The dd.MM.yyyy format drops the time of day.
            calendar.set(year, month, dayOfMonth);
            setDate(dateFormatter.format(calendar.getTime()));
        }
    }

    private class TimeDialog implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Keeps today's date and replaces only hour and minute, which are then formatted as
            // HH:mm.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            setTime(timeFormatter.format(calendar.getTime()));
        }
    }

    private class OnDateClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            datePickerDialog.show();
        }
    }

    private class OnTimeClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            timePickerDialog.show();
        }
    }

    private class MovementTypeChanged implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            handleView();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * A failed network call is only logged, and the storage area description stays empty.
     */
    private class StorageAreaCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(LOG_TAG, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // onResponse runs off the main thread, so the body is read here and every view change
            // is posted with runOnUiThread.
            final String strResponse = response.body().string();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject objJson = new JSONObject(strResponse);
                        // Expects success true with a data object holding LGO.Bezeichnung and
                        // LGP.Bezeichnung, shown as "first / second". Otherwise the server's
                        // message is shown as a toast. Malformed JSON or a missing key shows the
                        // transmission error.
                        if (objJson.getBoolean("success")) {
                            JSONObject objData = objJson.getJSONObject("data");
                            storageAreaDescription.setText(objData.get("LGO.Bezeichnung") +
                                    " / " + objData.get("LGP.Bezeichnung").toString());

                        } else {
                            Helper.showToast(StorageMovementActivity.this, objJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helper.showToast(StorageMovementActivity.this, R.string.transmission_error);
                    }
                }
            });
        }
    }

    private class ProductCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(LOG_TAG, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // As in StorageAreaCallback, the body is read on the callback thread and only the
            // parsing and view update run on the UI thread.
            final String strResponse = Objects.requireNonNull(response.body()).string();
            runOnUiThread(() -> {
                try {
                    JSONObject objJson = new JSONObject(strResponse);
                    // On success, data.WKM.Bezeichnung becomes the product description. Otherwise
                    // the server's message is shown, and malformed JSON shows the transmission
                    // error.
                    if (objJson.getBoolean("success")) {
                        JSONObject objData = objJson.getJSONObject("data");
                        productDescription.setText(objData.get("WKM.Bezeichnung").toString());
                    } else {
                        Helper.showToast(StorageMovementActivity.this, objJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.showToast(StorageMovementActivity.this, R.string.transmission_error);
                }
            });
        }
    }

    private class QuantityKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only the key-up of Enter submits, so one press stores once instead of on both down
            // and up. onClick ignores its view argument, so passing null works.
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                onClick(null);
                return true;
            }
            // Other keys are not consumed and reach the field's normal text handling.
            return false;
        }
    }

    private class PositionsClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // INVENTORY and UNDEFINED open nothing; handleView hides this button for those types.
            switch (getMovementType()) {
                case INCOMING: {
                    launchPurchasePositionsActivity();
                    break;
                }

                case OUTGOING: {
                    launchOrderPositionsActivity();
                    break;
                }
            }
        }
    }
}
