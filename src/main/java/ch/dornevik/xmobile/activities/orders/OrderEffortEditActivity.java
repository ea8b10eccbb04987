/*
 * Edits one effort line of an order. onCreate loads the order and the effort row from the
 * "orderId" and "effortId" Intent extras, fills the form, and then shows or hides field groups
 * based on the configured project and the order type's flags. Tapping the number or title, the
 * material fields or the dump fields opens a picker through one shared result launcher, and
 * onActivityResult routes each reply by its "req" extra to a handler that refills the form. The
 * save menu item copies the form into the effort model, checks the effort number, and then updates
 * or inserts the row; the delete item asks for confirmation first. The order and the effort model
 * are set in onCreate before any listener is attached, while the last picked catalog effort stays
 * null until a pick succeeds.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.DumpsActivity;
import ch.dornevik.xmobile.activities.general.EffortsActivity;
import ch.dornevik.xmobile.activities.general.MaterialTypesActivity;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.navigation.Navigation;
import ch.dornevik.xmobile.transfer.Settings;

import java.text.ParseException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the ActivityResultCallback, so every picker result arrives in
 * onActivityResult, whichever picker was started.
 */
public class OrderEffortEditActivity
        extends AppCompatActivity
        implements ActivityResultCallback<ActivityResult> {

    // *****************
    // * Attributes
    // *****************

    private static final int INTENT_CHOOSE_EFFORT = 1;
    /**
     * Request codes travel as the "req" Intent extra because the launcher has no request code of
     * its own; onActivityResult switches on the value read back from the result data, and an
     * absent extra reads as 0, which matches no case.
     */
    private static final int INTENT_CHOOSE_DUMP = 2;
    private static final int INTENT_CHOOSE_MATERIAL = 3;

    /**
     * One launcher serves all three pickers. It is registered in onCreate, because AndroidX
     * requires registration before the activity is started.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Loaded from the "orderId" extra. When the lookup fails the activity finishes, and onCreate
     * returns before anything reads this field.
     */
    private OrderModel order;
    /**
     * Holds either the stored row for "effortId" or a fresh model; an id above zero is what makes
     * isEditMode true.
     */
    private OrderEffortModel orderEffort;
    /**
     * The catalog effort last picked. It stays null until a pick succeeds, and save copies number,
     * title, unit and group from it only when it is set.
     */
    private EffortModel effort;

    private Toolbar toolbar;
    private EditText nr;
    private EditText title;
    private TextView unit;
    private TextView quantityLabel;
    private EditText quantity;
    private TextView noteLabel;
    private EditText note;
    private LinearLayout additionalTextWrapper;
    private EditText additionalText;
    private LinearLayout materialWrapper;
    private EditText materialNr;
    private EditText materialDescription;
    private ImageView materialErase;
    private LinearLayout dumpWrapper;
    private EditText dumpNr;
    private EditText dumpDescription;
    private ImageView dumpErase;
    private TextView dumpLable;
    private LinearLayout materialOnCustomerWrapper;
    private CheckBox materialOnCustomer;
    private LinearLayout rideQuantityWrapper;
    private TextView rideQuantityUnit;
    private EditText rideQuantity;


    // *****************
    // * Activity Methods
    // *****************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_effort_edit);

        // Views must be bound first, since every later step writes to them.
        refViews();
        initToolbar();
        initCallback();
        setLabels();
        // setOrder calls finish on a missing order, but finish does not end this method, so the
        // return below is what keeps later steps from using a null order.
        setOrder();
        if (order == null) {
            return;
        }
        setOrderEffort();
        // Listeners are attached before setValues, so the ride quantity reset done there already
        // fires RideQuantityChanged and rewrites the quantity field as the stored quantity plus 0.
        setListeners();
        setValues();
        // Filters are added after setValues, so the values written from the model are not checked
        // by them; later setText calls on these fields are.
        setInputFilters();
        setVisibility();
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_effort_edit_toolbar);
        nr = findViewById(R.id.order_effort_edit_nr);
        title = findViewById(R.id.order_effort_edit_title);
        unit = findViewById(R.id.order_effort_edit_unit);
        quantityLabel = findViewById(R.id.order_effort_edit_quantity_label);
        quantity = findViewById(R.id.order_effort_edit_quantity);
        noteLabel = findViewById(R.id.order_effort_edit_note_label);
        note = findViewById(R.id.order_effort_edit_note);
        additionalTextWrapper = findViewById(R.id.order_effort_edit_additionaltext_wrapper);
        additionalText = findViewById(R.id.order_effort_edit_additionaltext);
        materialWrapper = findViewById(R.id.order_effort_edit_material_wrapper);
        materialNr = findViewById(R.id.order_effort_edit_material_nr);
        materialDescription = findViewById(R.id.order_effort_edit_material_description);
        materialErase = findViewById(R.id.order_effort_edit_material_erase);
        dumpWrapper = findViewById(R.id.order_effort_edit_dump_wrapper);
        dumpNr = findViewById(R.id.order_effort_edit_dump_nr);
        dumpDescription = findViewById(R.id.order_effort_edit_dump_description);
        dumpErase = findViewById(R.id.order_effort_edit_dump_erase);
        dumpLable = findViewById(R.id.order_effort_edit_dump_label);
        materialOnCustomerWrapper = findViewById(R.id.order_effort_edit_materialoncustomer_wrapper);
        materialOnCustomer = findViewById(R.id.order_effort_edit_materialoncustomer);
        rideQuantityWrapper = findViewById(R.id.order_effort_edit_ride_quantity_wrapper);
        rideQuantityUnit = findViewById(R.id.order_effort_edit_ride_quantity_unit);
        rideQuantity = findViewById(R.id.order_effort_edit_ride_quantity);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initCallback() {
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this);
    }

    private void setLabels() {
        // Only one project value relabels quantity and note; every other project keeps the
        // layout's labels.
        if (Settings.getProject(this) == Project.ZIMMERMANN) {
            quantityLabel.setText(R.string.totalquantity);
            noteLabel.setText(R.string.info_internal);
        }
    }

    private long getOrderIdFromIntent() {
        Intent intent = getIntent();
        // A missing extra yields 0, which is passed to the lookup like any other id.
        return intent.getLongExtra("orderId", 0L);
    }

    private void setOrder() {
        order = new OrderTable(this).get(getOrderIdFromIntent());
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
        }
    }

    private long getOrderEffortIdFromIntent() {
        return getIntent().getLongExtra("effortId", 0L);
    }

    private void setOrderEffort() {
        // A missing or unmatched "effortId" (default 0) leaves a new empty model, which puts the
        // screen in add mode.
        this.orderEffort = new OrderEffortTable(this).get(getOrderEffortIdFromIntent());
        if (this.orderEffort == null) {
            this.orderEffort = new OrderEffortModel();
        }
    }

    private void setListeners() {
        // Number and title share the effort picker, and the material and dump fields each share
        // their own picker. Both erase icons share one listener class that dispatches on the view
        // id.
        nr.setOnClickListener(new OnEffortClickedListener());
        title.setOnClickListener(new OnEffortClickedListener());
        materialNr.setOnClickListener(new OnMaterialClickedListener());
        materialDescription.setOnClickListener(new OnMaterialClickedListener());
        materialErase.setOnClickListener(new OnEraseClickedListener());
        dumpNr.setOnClickListener(new OnDumpClickedListener());
        dumpDescription.setOnClickListener(new OnDumpClickedListener());
        dumpErase.setOnClickListener(new OnEraseClickedListener());
        rideQuantity.addTextChangedListener(new RideQuantityChanged());
        // The dump label, not the dump fields, starts navigation to the selected dump's address.
        dumpLable.setOnClickListener(new OnAddressClicked());
    }

    private void setValues() {
        setNr(orderEffort.getNr());
        setTitle(orderEffort.getTitle());
        setUnit(orderEffort.getUnit());
        setNote(orderEffort.getNote());
        setAdditionalText(orderEffort.getAdditionalText());
        setQuantity(orderEffort.getQuantity());
        setMaterialNr(orderEffort.getMaterialNr());
        // The stored material and dump numbers are looked up only to fill the descriptions; an
        // unknown number keeps the number shown and leaves the description untouched.
        MaterialTypeModel materialModel = new MaterialTypeTable(this).get(orderEffort.getMaterialNr());
        if (materialModel != null) {
            setMaterialDescription(materialModel.getDescription());
        }
        setDumpNr(orderEffort.getDumpNr());
        DumpModel dump = new DumpTable(this).get(orderEffort.getDumpNr());
        if (dump != null) {
            setDumpDescription(dump.getDescription());
        }
        materialOnCustomer.setChecked(orderEffort.isMaterialOnCustomer());
        setRideQuantityUnit(orderEffort.getUnit());
        // Always resets the ride quantity to 0 instead of restoring a stored value; because the
        // watcher is already attached, this also rewrites the quantity field.
        setRideQuantity();
    }

    private void setInputFilters() {
        // Both quantity fields accept the same shape: up to six integer digits and up to three
        // decimals.
        rideQuantity.setFilters(new InputFilter[]{new QuantityInputFilter()});
        quantity.setFilters(new InputFilter[]{new QuantityInputFilter()});
    }

    private void launchNavigation(String street, String zip, String city, String country) {
        // Passes 0.0 for both coordinate arguments together with the address parts.
        new Navigation(this).startNavigation(0.0, 0.0, street, zip, city, country);
    }

    private void setVisibility() {

        // The ride quantity row stays visible for one project value only.
        if (Settings.getProject(this) != Project.ZIMMERMANN) {
            rideQuantityWrapper.setVisibility(View.GONE);
        }

        // The dump group starts hidden. For the seven listed project values, the effort's
        // dump-input flag decides whether it is shown.
        dumpWrapper.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.ZIMMERMANN
                || Settings.getProject(this) == Project.HAEFELI
                || Settings.getProject(this) == Project.ABDERHALDEN
                || Settings.getProject(this) == Project.BETSCHARTS
                || Settings.getProject(this) == Project.MAXMUELLER
                || Settings.getProject(this) == Project.NEUNESCHWANDER
                || Settings.getProject(this) == Project.ISS_KANAL) {
            if (orderEffort.isDumpInput()) {
                dumpWrapper.setVisibility(View.VISIBLE);
            } else {
                dumpWrapper.setVisibility(View.GONE);
            }
        }

        // The material and material-on-customer rows are shown together, for two project values
        // only.
        materialWrapper.setVisibility(View.GONE);
        materialOnCustomerWrapper.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.BETSCHARTS
                || Settings.getProject(this) == Project.MAXMUELLER) {
            materialWrapper.setVisibility(View.VISIBLE);
            materialOnCustomerWrapper.setVisibility(View.VISIBLE);
        }

        // Quantity is locked for an existing effort when the order type does not allow quantity
        // edits, unless the effort was created on the device (the effortFromVehicle flag set on
        // insert in save). For example, if the order type is missing, isEffortQuantityEditable is
        // false and the field is locked.
        if (isEditMode() && !isEffortQuantityEditable() && !orderEffort.isEffortFromVehicle()) {
            quantity.setEnabled(false);
        }

        // Additional text is editable only for an effort already known to the server (idServer
        // above 0) whose order type permits it. Otherwise it is read-only and shown only when it
        // holds text.
        if (orderEffort != null
                && orderEffort.getIdServer() > 0
                && isEffortAdditionaltextEditable()) {
            additionalTextWrapper.setVisibility(View.VISIBLE);
            additionalText.setEnabled(true);
            additionalText.setFocusableInTouchMode(true);
        } else {
            additionalTextWrapper.setVisibility((orderEffort != null
                    && !orderEffort.getAdditionalText().isEmpty()) ? View.VISIBLE : View.GONE);
            additionalText.setEnabled(false);
            additionalText.setFocusableInTouchMode(false);
        }

        // Two project values override the rule above and always make the additional text visible
        // and editable, whatever the order type says.
        if (Settings.getProject(this) == Project.STIFFLER) {
            additionalTextWrapper.setVisibility(View.VISIBLE);
            additionalText.setEnabled(true);
            additionalText.setFocusableInTouchMode(true);
        }

        if (Settings.getProject(this) == Project.ISS_KANAL) {
            additionalTextWrapper.setVisibility(View.VISIBLE);
            additionalText.setEnabled(true);
            additionalText.setFocusableInTouchMode(true);
        }
    }

    private void launchEffortsActivityForResult() {
        Intent intent = new Intent(OrderEffortEditActivity.this, EffortsActivity.class);
        // Only the effort picker receives the order's number and type; the other pickers receive
        // just the request code.
        intent.putExtra("orderNr", order.getNr());
        intent.putExtra("orderType", order.getType());
        intent.putExtra("req", INTENT_CHOOSE_EFFORT);
        activityResultLauncher.launch(intent);
    }

    private void launchMaterialTypesActivityForResult() {
        Intent intent = new Intent(OrderEffortEditActivity.this, MaterialTypesActivity.class);
        intent.putExtra("req", INTENT_CHOOSE_MATERIAL);
        activityResultLauncher.launch(intent);
    }

    private void launchDumpsActivityForResult() {
        Intent intent = new Intent(this, DumpsActivity.class);
        intent.putExtra("req", INTENT_CHOOSE_DUMP);
        activityResultLauncher.launch(intent);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // When there is no data Intent, nothing is routed. A result code other than RESULT_OK is
        // rejected inside each handler.
        Intent data = result.getData();
        if (data != null) {
            int req = data.getIntExtra("req", 0);
            switch (req) {
                case INTENT_CHOOSE_EFFORT:
                    handleEffortChoosedIntent(result.getResultCode(), data);
                    break;
                case INTENT_CHOOSE_DUMP:
                    handleDumpChoosedIntent(result.getResultCode(), data);
                    break;
                case INTENT_CHOOSE_MATERIAL:
                    handleMaterialChoosedIntent(result.getResultCode(), data);
                    break;
            }
        }
    }

    private void handleEffortChoosedIntent(int resultCode, Intent data) {
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return;
        }
        // "id" is read as a row id of the effort table, with 0 when absent. A failed lookup shows
        // a toast and leaves the form unchanged.
        long id = data.getLongExtra("id", 0L);
        effort = new EffortTable(this).get(id);
        if (effort != null) {
            // The picked effort's text replaces the additional text, and its unit also labels the
            // ride quantity.
            setNr(effort.getNr());
            setTitle(effort.getTitle());
            setUnit(effort.getUnit());
            setAdditionalText(effort.getText());
            setRideQuantityUnit(effort.getUnit());
            if (Settings.getProject(this) == Project.ZIMMERMANN
                    || Settings.getProject(this) == Project.HAEFELI
                    || Settings.getProject(this) == Project.ABDERHALDEN
                    || Settings.getProject(this) == Project.BETSCHARTS
                    || Settings.getProject(this) == Project.MAXMUELLER
                    || Settings.getProject(this) == Project.NEUNESCHWANDER
                    || Settings.getProject(this) == Project.ISS_KANAL) {
                // Any earlier dump is cleared first, so switching to an effort without dump input
                // leaves no dump number behind. With dump input, the effort's own dump number is
                // looked up and prefilled.
                setDumpNr(0L);
                setDumpDescription("");
                if (effort.isDumpInput()) {
                    // Looks the dump up by its number, unlike the dump picker path, which looks it
                    // up by row id.
                    setDumpInfosNr(effort.getDumpNr());
                    dumpWrapper.setVisibility(View.VISIBLE);
                } else {
                    dumpWrapper.setVisibility(View.GONE);
                }
            }
        } else {
            Helper.showToast(this, R.string.effort_not_found);
        }
    }

    private void handleMaterialChoosedIntent(int resultCode, Intent data) {
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return;
        }
        // Same pattern as the effort handler: a row id of 0 or a failed lookup shows a toast and
        // leaves the material fields as they were.
        long id = data.getLongExtra("id", 0L);
        MaterialTypeModel material = new MaterialTypeTable(this).get(id);
        if (material != null) {
            setMaterialNr(material.getNr());
            setMaterialDescription(material.getDescription());
        } else {
            Helper.showToast(this, R.string.no_materialtypes_found);
        }
    }


    private void handleDumpChoosedIntent(int resultCode, Intent data) {
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return;
        }
        // The dump picker returns a row id, so setDumpInfos resolves it with getID rather than by
        // number.
        long id = data.getLongExtra("id", 0L);
        setDumpInfos(id);
    }

    /**
     * Resolves a dump by its number. On success it also marks the model as needing dump input and
     * ticks material-on-customer; on failure it only shows a toast, and the fields cleared by the
     * caller stay empty.
     */
    private void setDumpInfosNr(int nr) {
        DumpModel dump = new DumpTable(this).get(nr);
        if (dump != null) {
            if (orderEffort != null) {
                orderEffort.setDumpNr(nr);
                orderEffort.setDumpInput(true);
            }
            setDumpNr(dump.getNr());
            setDumpDescription(dump.getDescription());
            materialOnCustomer.setChecked(true);
        } else {
            Helper.showToast(this, R.string.no_dump_found);
        }
    }

    /**
     * Has the same effect as setDumpInfosNr but looks the dump up by row id; the model receives
     * the dump's number, not the id.
     */
    private void setDumpInfos(long dumpId) {
        DumpModel dump = new DumpTable(this).getID(dumpId);
        if (dump != null) {
            if (orderEffort != null) {
                orderEffort.setDumpNr(dump.getNr());
                orderEffort.setDumpInput(true);
            }
            setDumpNr(dump.getNr());
            setDumpDescription(dump.getDescription());
            materialOnCustomer.setChecked(true);
        } else {
            Helper.showToast(this, R.string.no_dump_found);
        }
    }

    private boolean isEditMode() {
        // Only rows loaded from the table have a positive id, so the fresh model from
        // setOrderEffort counts as new.
        return (orderEffort.getId() > 0L);
    }

    /**
     * Form values are copied onto the model before validation, so a rejected save still leaves
     * them on the in-memory model. Returning false keeps the screen open.
     */
    private boolean save() {
        orderEffort.setOrderNr(order.getNr());
        orderEffort.setNote(getNote());
        orderEffort.setAdditionalText(getAdditionalText());
        orderEffort.setQuantity(getQuantity());
        orderEffort.setMaterialNr(getMaterialNr());
        orderEffort.setDumpNr(getDumpNr());
        orderEffort.setMaterialOnCustomer(materialOnCustomer.isChecked());
        // Catalog fields change only when an effort was picked during this session; otherwise the
        // values loaded with the row stay.
        if (effort != null) {
            orderEffort.setNr(effort.getNr());
            orderEffort.setTitle(effort.getTitle());
            orderEffort.setUnit(effort.getUnit());
            orderEffort.setGroupNr(effort.getGroupNr());
        }
        if (!isInputsValid()) {
            return false;
        }
        if (isEditMode()) {
            new OrderEffortTable(this).update(orderEffort);
            Helper.showToast(this, R.string.effort_updated);
        } else {
            // New rows are flagged as created on the device, which later lets them be deleted or
            // re-picked even when the order type forbids effort edits.
            orderEffort.setEffortFromVehicle(true);
            new OrderEffortTable(this).insert(orderEffort);
            Helper.showToast(this, R.string.effort_added);
        }
        return true;
    }

    private boolean isInputsValid() {
        // A new effort saved without picking one keeps number 0 and is rejected here.
        if (orderEffort.getNr() <= 0) {
            Helper.showToast(this, R.string.effort_invalid);
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_effort_edit_optionsmenu, menu);
        handleOptionsMenuButtons(menu);
        return true;
    }

    private void handleOptionsMenuButtons(Menu menu) {
        MenuItem deleteButton = menu.findItem(R.id.order_effort_optionsmenu_delete);
        MenuItem insertSumRidesQuantityButton = menu.findItem(R.id.order_effort_optionsmenu_insert_sum_rides_quantity);

        // delete button is only visible in edit mode
        if (!isEditMode()) {
            deleteButton.setVisible(false);
        }
        // delete button is hidden if efforts are not editable, unless the effort was added on the vehicle
        if (isEditMode() && isNotEffortEditable()) {
            if (!orderEffort.isEffortFromVehicle()) {
                deleteButton.setVisible(false);
            }
        }
        // insert sum rides quantity button is only visible if project is ZUERCHER
        if (Settings.getProject(this) != Project.ZUERCHER) {
            insertSumRidesQuantityButton.setVisible(false);
        }
    }

    private boolean isNotEffortEditable() {
        // A missing order type gives the restrictive answer in all three checks:
        // isNotEffortEditable returns true, and the other two return false.
        OrderTypesModel orderType = new OrderTypesTable(this).getWithCode(order.getType());
        return !(orderType != null && orderType.isEffortsEditable());
    }

    private boolean isEffortQuantityEditable() {
        OrderTypesModel orderType = new OrderTypesTable(this).getWithCode(order.getType());
        return (orderType != null && orderType.isEffortsQuantityEditable());
    }

    private boolean isEffortAdditionaltextEditable() {
        OrderTypesModel orderType = new OrderTypesTable(this).getWithCode(order.getType());
        return (orderType != null && orderType.isEffortsAdditionalTextEditable());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.order_effort_optionsmenu_delete: {
                prepareOrderEffortDeleteQuestionDialog();
                break;
            }
            case R.id.order_effort_optionsmenu_save: {
                // The screen closes only after a successful save; a failed check keeps the input
                // on screen.
                if (save()) {
                    finish();
                }
                break;
            }
            case R.id.order_effort_optionsmenu_insert_sum_rides_quantity: {
                // Overwrites the quantity field with the sum of this order's rides. Nothing is
                // stored until save.
                setQuantity(getSumRidesQuantity());
                break;
            }
        }
        // The base call runs for every item, after the handled cases.
        return super.onOptionsItemSelected(item);
    }

    private void prepareOrderEffortDeleteQuestionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.delete_order_effort_question));
        // One listener class serves both buttons and tells them apart by the which argument.
        dialog.setPositiveButton(getString(R.string.yes), new OrderFinishQuestionDialogClickListener());
        dialog.setNegativeButton(getString(R.string.no), new OrderFinishQuestionDialogClickListener());
        dialog.create();
        dialog.show();
    }

    private void deleteEffort() {
        if (orderEffort != null) {
            // The row is deleted at once; the dialog listener then reports it and closes the
            // screen.
            new OrderEffortTable(this).delete(orderEffort);
        }
    }

    private float getSumRidesQuantity() {
        // Adds every ride's quantity for the order, for example 2.5 and 1.25 give 3.75, then
        // passes the float through String.valueOf and Helper.parseFloat. A ParseException yields
        // 0, and an order with no rides also yields 0.
        float sum = 0;
        for (OrderRideModel ride : new OrderRideTable(this).getAllFromOrder(order)) {
            sum = sum + ride.getQuantity();
        }
        try {
            return Helper.parseFloat(String.valueOf(sum));
        } catch (ParseException e) {
            return 0;
        }
    }


    // *****************
    // * Set View Content
    // *****************

    private void setNr(int nr) {
        // Zero or negative numbers show an empty field rather than "0".
        if (nr > 0) {
            this.nr.setText(String.valueOf(nr));
        } else {
            this.nr.setText("");
        }
    }

    private void setTitle(String title) {
        this.title.setText(title);
    }

    private void setUnit(String unit) {
        this.unit.setText(unit);
    }

    private void setNote(String note) {
        this.note.setText(note);
    }

    private String getNote() {
        return this.note.getText().toString();
    }

    private void setAdditionalText(String text) {
        this.additionalText.setText(text);
    }

    private String getAdditionalText() {
        return this.additionalText.getText().toString();
    }

    private void setQuantity(float quantity) {
        // Formats through Helper.floatToString with 3 as its digit argument. Because the text goes
        // through setText, it is also checked by the quantity input filter once that filter is
        // attached.
        this.quantity.setText(Helper.floatToString(quantity, 3));
    }

    private float getQuantity() {
        try {
            // A ParseException yields 0, and that value is what save stores.
            return Helper.parseFloat(this.quantity.getText().toString());
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setMaterialNr(int nr) {
        // An empty field stands for 0, which matches the parser below that turns empty or
        // non-numeric text back into 0.
        this.materialNr.setText(nr > 0 ? String.valueOf(nr) : "");
    }

    private int getMaterialNr() {
        try {
            // parseInt throws NumberFormatException on empty text, so a cleared field saves as 0.
            return Integer.parseInt(this.materialNr.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setMaterialDescription(String description) {
        this.materialDescription.setText(description);
    }

    private void setDumpNr(long nr) {
        this.dumpNr.setText(nr > 0 ? String.valueOf(nr) : "");
    }

    private int getDumpNr() {
        try {
            return Integer.parseInt(this.dumpNr.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setDumpDescription(String description) {
        this.dumpDescription.setText(description);
    }

    private void setRideQuantityUnit(String text) {
        this.rideQuantityUnit.setText(text);
    }

    private void setRideQuantity() {
        // Writes "0.0". With the watcher attached, this resets the quantity field to the stored
        // quantity.
        this.rideQuantity.setText(String.valueOf(0f));
    }

    private float getRideQuantity() {
        try {
            // Parses with the shared decimal format instead of Helper.parseFloat; a ParseException
            // yields 0.
            return Objects.requireNonNull(Helper.getDecimalFormat().parse(this.rideQuantity.getText().toString())).floatValue();
        } catch (ParseException e) {
            return 0;
        }
    }


    // *****************
    // * Listener
    // *****************

    private class OrderFinishQuestionDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive deletes the row, reports it and closes the screen; negative only cancels
            // the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteEffort();
                Helper.showToast(OrderEffortEditActivity.this, R.string.effort_deleted);
                finish();
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.cancel();
            }
        }
    }

    private class OnEffortClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // existing efforts can only be changed if editable or added on the vehicle
            if (isEditMode() && isNotEffortEditable()
                    && !orderEffort.isEffortFromVehicle()) {
                Helper.showToast(OrderEffortEditActivity.this, R.string.effort_is_not_editable);
                return;
            }

            // The lock above mirrors the delete-button rule in handleOptionsMenuButtons. Passing
            // it opens the picker, whose result lands in handleEffortChoosedIntent.
            launchEffortsActivityForResult();
        }
    }

    private class OnMaterialClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            launchMaterialTypesActivityForResult();
        }
    }

    private class OnDumpClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            launchDumpsActivityForResult();
        }
    }

    private class OnEraseClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The view id picks which number and description pair to clear. Clearing touches only
            // the form; the model changes on save, where the emptied number becomes 0.
            switch (view.getId()) {
                case R.id.order_effort_edit_material_erase:
                    setMaterialNr(0);
                    setMaterialDescription("");
                    break;
                case R.id.order_effort_edit_dump_erase:
                    setDumpNr(0);
                    setDumpDescription("");
                    break;
            }
        }
    }

    private class RideQuantityChanged implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Adds the ride quantity to the stored quantity, not to the current field text, so
            // every edit recomputes from the same base. A stored 10 with "2.5" typed gives 12.5,
            // and changing it to "3" gives 13, not 15.5.
            setQuantity(orderEffort.getQuantity() + getRideQuantity());
        }
    }

    private class OnAddressClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Looks the dump up by the number currently in the field, which is 0 when the field is
            // empty. When no dump is found, the click does nothing.
            DumpModel dump = new DumpTable(OrderEffortEditActivity.this).get(getDumpNr());

            if (dump != null) {
                launchNavigation(dump.getStreet(), dump.getZip(), dump.getCity(), dump.getCountry());
            }
        }
    }

    // *****************
    // * InputFilter
    // *****************

    private static class QuantityInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // Accepts either up to six digits followed by an optional dot with up to three digits,
            // or a lone dot, or empty text. For example, "123456.789" and ".5" pass, while
            // "1234567" and "1.2345" fail. The pattern is compiled again on every edit.
            Pattern pattern = Pattern.compile("[0-9]{0,6}+((\\.[0-9]{0,3})?)|(\\.)?");
            // Builds the text as it would look after the edit by splicing the new source range
            // into dest between dstart and dend, so the check covers the whole field, not just the
            // typed characters.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            Matcher matcher = pattern.matcher(result);
            // Returning "" drops the edit; returning null keeps it unchanged.
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}
