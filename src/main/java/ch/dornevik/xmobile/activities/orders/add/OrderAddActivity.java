/*
 * Builds a new order on a form screen and writes it to OrderAddTable when the user saves. Each
 * chosen master record (mandator, order variant, vehicle, trailer, person, customer, construction
 * area, dump, material type) is kept in a model field next to the text views that show it. Lookups
 * start through startActivityForResult and return in onActivityResult, where a handler loads the
 * record by its "id" extra, calls a setter and then setVisibility. setVisibility shows or hides
 * each section from the current order variant and settings, and clears whatever a hidden section
 * held. Load and unload addresses are either copied from the order's own customer, construction
 * area or dump, or picked freely; a spinner for each side chooses which, and its choices depend on
 * the variant. Efforts and skips live in two lists edited through dialogs, and an "orderNrToCopy"
 * extra above zero prefills the form from an order fetched over HTTP.
 */
package ch.dornevik.xmobile.activities.orders.add;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderAddEffortsArrayAdapter;
import ch.dornevik.xmobile.activities.adapters.OrderAddSkipsArrayAdapter;
import ch.dornevik.xmobile.activities.general.ConstructionAreasActivity;
import ch.dornevik.xmobile.activities.general.CustomersActivity;
import ch.dornevik.xmobile.activities.general.DumpsActivity;
import ch.dornevik.xmobile.activities.general.EffortsActivity;
import ch.dornevik.xmobile.activities.general.MandatorsActivity;
import ch.dornevik.xmobile.activities.general.MaterialTypesActivity;
import ch.dornevik.xmobile.activities.general.OrderVariantsActivity;
import ch.dornevik.xmobile.activities.general.PersonsActivity;
import ch.dornevik.xmobile.activities.general.SkipsActivity;
import ch.dornevik.xmobile.activities.general.VehiclesActivity;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.MandatorTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderAddTable;
import ch.dornevik.xmobile.databasehandler.OrderVariantTable;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.SkipTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.CustomerModel;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.MandatorModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderAddModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.dialogs.StandardDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonOrderAdd;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.AddressOrigin;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult. The values 1 to 17 are all distinct, so
     * onActivityResult can route each returned pick to one handler. A customer, construction area
     * or dump picked for the load or unload address has its own code, so it fills only that
     * address block and never replaces the order's main customer, construction area or dump.
     */
    private static final int MANDATOR_REQUEST_CODE = 1;
    private static final int ORDER_VARIANT_REQUEST_CODE = 2;
    private static final int VEHICLE_REQUEST_CODE = 3;
    private static final int PERSON_REQUEST_CODE = 4;
    private static final int TRAILER_REQUEST_CODE = 5;
    private static final int CUSTOMER_REQUEST_CODE = 6;
    private static final int CONSTRUCTIONAREA_REQUEST_CODE = 7;
    private static final int LOAD_CUSTOMER_REQUEST_CODE = 8;
    private static final int LOAD_CONSTRUCTIONAREA_REQUEST_CODE = 9;
    private static final int LOAD_DUMP_REQUEST_CODE = 10;
    private static final int UNLOAD_CUSTOMER_REQUEST_CODE = 11;
    private static final int UNLOAD_CONSTRUCTIONAREA_REQUEST_CODE = 12;
    private static final int UNLOAD_DUMP_REQUEST_CODE = 13;
    private static final int DUMP_REQUEST_CODE = 14;
    private static final int MATERIALTYPE_REQUEST_CODE = 15;
    private static final int EFFORT_REQUEST_CODE = 16;
    private static final int SKIP_REQUEST_CODE = 17;

    private Toolbar toolbar;

    private LinearLayout mandatorWrapper;
    private LinearLayout vehicleWrapper;
    private LinearLayout trailerWrapper;
    private LinearLayout personWrapper;
    private LinearLayout customerWrapper;
    private LinearLayout constructionAreaWrapper;
    private LinearLayout loadWrapper;
    private LinearLayout unloadWrapper;
    private LinearLayout dumpWrapper;
    private LinearLayout effortsWrapper;
    private LinearLayout skipsWrapper;
    private LinearLayout proMobileWrapper;
    private LinearLayout materialOnCustomerWrapper;
    /**
     * Each selection has two parts: a model field such as mandator, and the EditTexts that display
     * it. save() reads numbers and ids only from the model fields, so a change must go through the
     * matching setter, such as setMandator, which updates both together. A null model means
     * nothing is chosen.
     */
    private EditText mandatorNr;
    private EditText mandatorName;
    private MandatorModel mandator;
    private EditText orderVariantNameShort;
    private EditText orderVariantName;
    private OrderVariantModel orderVariant;
    private EditText vehicleNr;
    private EditText vehicleName;
    private VehicleModel vehicle;
    private EditText trailerNr;
    private EditText trailerName;
    private VehicleModel trailer;
    private EditText personNr;
    private EditText personName;
    private PersonModel person;
    private EditText date;
    private EditText timeFrom;
    private EditText timeTo;
    private EditText contactName;
    private EditText contactPhone;
    private EditText note;
    private CheckBox sendToDevice;
    private CheckBox proMobile;
    private EditText customerNr;
    private EditText customerSearchname;
    private EditText customerAddress;
    private CustomerModel customer;
    private EditText constructionAreaNr;
    private EditText constructionAreaId;
    private EditText constructionAreaName;
    private EditText constructionAreaAddress;
    private ConstructionAreaModel constructionArea;
    private Spinner loadSpinner;
    private ImageView loadSearch;
    private EditText loadNr;
    private EditText loadName;
    private EditText loadName2;
    private EditText loadStreet;
    private EditText loadZip;
    private EditText loadCity;
    private EditText loadCountry;
    private Spinner unloadSpinner;
    private ImageView unloadSearch;
    private EditText unloadNr;
    private EditText unloadName;
    private EditText unloadName2;
    private EditText unloadStreet;
    private EditText unloadZip;
    private EditText unloadCity;
    private EditText unloadCountry;
    private EditText dumpNr;
    private EditText dumpName;
    private DumpModel dump;
    private EditText materialTypeNr;
    private EditText materialTypeName;
    private MaterialTypeModel materialType;
    private CheckBox materialOnCustomer;
    private ExpandedListView orderEffortsList;
    /**
     * These final lists back the effort and skip adapters. They are filled, edited and cleared in
     * place, so each adapter keeps pointing at the same list. After every change the matching
     * refresh method must call notifyDataSetChanged.
     */
    private final List<OrderEffortModel> orderEfforts = new ArrayList<>();
    private OrderAddEffortsArrayAdapter orderEffortsAdapter;
    private ExpandedListView orderSkipsList;
    private final List<OrderSkipModel> orderSkips = new ArrayList<>();
    private TextView skipsInfoMessage;
    private OrderAddSkipsArrayAdapter orderSkipsAdapter;
    /**
     * Each spinner adapter shows its own backing list. refreshLoadAddressOriginSpinner and
     * refreshUnloadAddressOriginSpinner swap that list's contents and notify the adapter instead
     * of building a new adapter.
     */
    private ArrayAdapter<AddressOrigin> loadAddressOriginAdapter;
    private final List<AddressOrigin> loadAddressOriginsList = new ArrayList<>();
    private ArrayAdapter<AddressOrigin> unloadAddressOriginAdapter;
    private final List<AddressOrigin> unloadAddressOriginsList = new ArrayList<>();
    /**
     * Records which kind of record filled loadNr or unloadNr: "K" for a customer, "B" for a
     * construction area, "D" for a dump. It is empty when nothing was picked or when the user
     * typed over the address. save() stores it with the order.
     */
    private String loadAddressNrOriginCode = "";
    private String unloadAddressNrOriginCode = "";
    private RelativeLayout progressBarLayout;
    /**
     * Single shared watcher instances, so removeTextChangedListener detaches exactly what
     * addTextChangedListener attached. Once attached, any edit in a load or unload address field
     * clears that side's number and origin code.
     */
    private final TextWatcher loadTextWatcher = new LoadTextWatcher();
    private final TextWatcher unloadTextWatcher = new UnloadTextWatcher();

    /**
     * The steps must run in this order. refViews binds every view field the later steps write to.
     * initValues creates the spinner adapters that setVisibilityLoad and setVisibilityUnload use.
     * setVisibility then hides the sections that do not apply yet. checkCopyOrder comes last, so
     * an order fetched over HTTP overwrites these defaults rather than being reset by them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_add);

        refViews();
        initToolbar();
        initValues();
        setVisibility();
        checkCopyOrder();
    }

    /**
     * Binds every widget field from the order_add layout. Any new view field must be bound here,
     * because initValues and setVisibility call methods on these fields without null checks.
     */
    private void refViews() {
        toolbar = findViewById(R.id.order_add_toolbar);
        vehicleWrapper = findViewById(R.id.order_add_vehicle_wrapper);
        trailerWrapper = findViewById(R.id.order_add_trailer_wrapper);
        personWrapper = findViewById(R.id.order_add_person_wrapper);
        customerWrapper = findViewById(R.id.order_add_customer_wrapper);
        constructionAreaWrapper = findViewById(R.id.order_add_constructionarea_wrapper);
        loadWrapper = findViewById(R.id.order_add_load_wrapper);
        unloadWrapper = findViewById(R.id.order_add_unload_wrapper);
        dumpWrapper = findViewById(R.id.order_add_dump_wrapper);
        effortsWrapper = findViewById(R.id.order_add_efforts_wrapper);
        skipsWrapper = findViewById(R.id.order_add_skips_wrapper);
        mandatorWrapper = findViewById(R.id.order_add_mandator_wrapper);
        proMobileWrapper = findViewById(R.id.order_add_pro_mobile_wrapper);
        materialOnCustomerWrapper = findViewById(R.id.order_add_materialoncustomer_wrapper);
        mandatorNr = findViewById(R.id.order_add_mandator_nr);
        mandatorName = findViewById(R.id.order_add_mandator_name);
        orderVariantNameShort = findViewById(R.id.order_add_order_variant_name_short);
        orderVariantName = findViewById(R.id.order_add_order_variant_name);
        vehicleNr = findViewById(R.id.order_add_vehicle_nr);
        vehicleName = findViewById(R.id.order_add_vehicle_name);
        trailerNr = findViewById(R.id.order_add_trailer_nr);
        trailerName = findViewById(R.id.order_add_trailer_name);
        personNr = findViewById(R.id.order_add_person_nr);
        personName = findViewById(R.id.order_add_person_name);
        date = findViewById(R.id.order_add_date);
        timeFrom = findViewById(R.id.order_add_time_from);
        timeTo = findViewById(R.id.order_add_time_to);
        contactName = findViewById(R.id.order_add_contact_name);
        contactPhone = findViewById(R.id.order_add_contact_phone);
        note = findViewById(R.id.order_add_note);
        sendToDevice = findViewById(R.id.order_add_send_to_device);
        proMobile = findViewById(R.id.order_add_pro_mobile);
        customerNr = findViewById(R.id.order_add_customer_nr);
        customerSearchname = findViewById(R.id.order_add_customer_searchname);
        customerAddress = findViewById(R.id.order_add_customer_address);
        constructionAreaNr = findViewById(R.id.order_add_constructionarea_nr);
        constructionAreaId = findViewById(R.id.order_add_constructionarea_id);
        constructionAreaName = findViewById(R.id.order_add_constructionarea_name);
        constructionAreaAddress = findViewById(R.id.order_add_constructionarea_address);
        loadSpinner = findViewById(R.id.order_add_load_spinner);
        loadSearch = findViewById(R.id.order_add_load_search);
        loadName = findViewById(R.id.order_add_load_name);
        loadName2 = findViewById(R.id.order_add_load_name2);
        loadNr = findViewById(R.id.order_add_load_nr);
        loadStreet = findViewById(R.id.order_add_load_street);
        loadZip = findViewById(R.id.order_add_load_zip);
        loadCity = findViewById(R.id.order_add_load_city);
        loadCountry = findViewById(R.id.order_add_load_country);
        unloadSpinner = findViewById(R.id.order_add_unload_spinner);
        unloadSearch = findViewById(R.id.order_add_unload_search);
        unloadName = findViewById(R.id.order_add_unload_name);
        unloadName2 = findViewById(R.id.order_add_unload_name2);
        unloadNr = findViewById(R.id.order_add_unload_nr);
        unloadStreet = findViewById(R.id.order_add_unload_street);
        unloadZip = findViewById(R.id.order_add_unload_zip);
        unloadCity = findViewById(R.id.order_add_unload_city);
        unloadCountry = findViewById(R.id.order_add_unload_country);
        dumpNr = findViewById(R.id.order_add_dump_nr);
        dumpName = findViewById(R.id.order_add_dump_name);
        materialTypeNr = findViewById(R.id.order_add_materialtype_nr);
        materialTypeName = findViewById(R.id.order_add_materialtype_name);
        materialOnCustomer = findViewById(R.id.order_add_materialoncustomer);
        orderEffortsList = findViewById(R.id.order_add_efforts_list);
        orderSkipsList = findViewById(R.id.order_add_skips_list);
        skipsInfoMessage = findViewById(R.id.order_add_skips_info_message);
        progressBarLayout = findViewById(R.id.order_add_progress);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Copying happens only for an order number above zero. The extra defaults to 0 when absent, so
     * a plain start shows an empty form and sends no request.
     */
    private void checkCopyOrder() {
        if (getOrderNrToCopyFromIntent() > 0) {
            sendHttpOrderRequest(getOrderNrToCopyFromIntent());
        }
    }

    private int getOrderNrToCopyFromIntent() {
        return getIntent().getIntExtra("orderNrToCopy", 0);
    }

    /**
     * Puts the form back into its blank state. It runs at start and again after each save. Model
     * fields become null and texts become empty, and the defaults are set: today's date, the
     * standard time string in both time fields, send-to-device checked and pro-mobile unchecked.
     */
    private void initValues() {
        mandator = null;
        orderVariant = null;
        vehicle = null;
        trailer = null;
        person = null;
        customer = null;
        constructionArea = null;
        dump = null;
        materialType = null;

        mandatorNr.setText("");
        mandatorName.setText("");
        orderVariantNameShort.setText("");
        orderVariantName.setText("");
        vehicleNr.setText("");
        vehicleName.setText("");
        trailerNr.setText("");
        trailerName.setText("");
        personNr.setText("");
        personName.setText("");
        setDate(date, Helper.getCalFromMillis(System.currentTimeMillis(), TimeZone.getDefault()));
        timeFrom.setText(R.string.standard_time);
        timeTo.setText(R.string.standard_time);
        contactName.setText("");
        contactPhone.setText("");
        note.setText("");
        sendToDevice.setChecked(true);
        proMobile.setChecked(false);
        customerNr.setText("");
        customerSearchname.setText("");
        customerAddress.setText("");
        constructionAreaNr.setText("");
        constructionAreaId.setText("");
        constructionAreaName.setText("");
        constructionAreaAddress.setText("");
        // The spinner adapters and listeners are created fresh on every reset. The load and unload
        // adapters must exist before setVisibilityLoad or setVisibilityUnload runs, because those
        // call getPosition on them.
        initSpinnerAdapters();
        loadNr.setText("");
        loadName.setText("");
        loadName2.setText("");
        loadStreet.setText("");
        loadZip.setText("");
        loadCity.setText("");
        loadCountry.setText("");
        unloadNr.setText("");
        unloadName.setText("");
        unloadName2.setText("");
        unloadStreet.setText("");
        unloadZip.setText("");
        unloadCity.setText("");
        unloadCountry.setText("");
        dumpNr.setText("");
        dumpName.setText("");
        materialTypeNr.setText("");
        materialTypeName.setText("");
        materialOnCustomer.setChecked(false);
        // New effort and skip adapters are wrapped around the same lists, but the lists are not
        // emptied here. setVisibilityEfforts and setVisibilitySkips empty them when no order
        // variant is set, which is the state right after this reset unless a project default below
        // picks a variant.
        initOrderEffortsList();
        initOrderSkipsList();

        // Project-specific defaults run after the generic reset, so they override the blank values
        // set above. At most one branch applies, because each compares the same project setting.
        if (Settings.getProject(this) == Project.ANDREY) {
            initValuesAndrey();
        }

        if (Settings.getProject(this) == Project.BTW) {
            initValuesBtw();
        }

        if (Settings.getProject(this) == Project.ISS_KANAL) {
            initValuesIss();
        }

        if (Settings.getProject(this) == Project.BAENZIGER) {
            initValuesBaenzinger();
        }
    }

    /**
     * Presets the person from the fixed login driver number when that number is above zero. person
     * is assigned even if the lookup returns null. The number and name fields are filled only for
     * a found record.
     */
    private void initValuesBaenzinger() {
        if (Settings.getLoginDriverFix(this) > 0) {
            PersonModel driver = new PersonTable(this).get(Settings.getLoginDriverFix(this));
            person = driver;
            if (driver != null) {
                personNr.setText(String.valueOf(driver.getNr()));
                personName.setText(String.format("%s %s", person.getForename(), person.getLastname()));
            }
        }
    }

    /**
     * Locks the vehicle to the fixed login vehicle. The vehicle fields are disabled only when that
     * vehicle exists locally; otherwise the vehicle stays unset and editable.
     */
    private void initValuesAndrey() {
        VehicleModel vehicle = new VehicleTable(this).get(Settings.getLoginVehicleFix(this));
        if (vehicle != null) {
            vehicleNr.setEnabled(false);
            vehicleName.setEnabled(false);
            setVehicle(vehicle);
        }
    }

    /**
     * Changes the construction area label text and checks pro-mobile by default.
     * setVisibilityProMobile shows that checkbox only for this project and unchecks it for every
     * other project.
     */
    private void initValuesBtw() {
        TextView constructionAreaLabel = findViewById(R.id.order_add_constructionarea_label);
        constructionAreaLabel.setText(R.string.constructionarea_btw);

        proMobile.setChecked(true);
    }

    /**
     * Presets the mandator from settings. It then lets setValuesISSVehicles choose the fixed login
     * vehicle and derive the order variant from it.
     */
    private void initValuesIss() {
        MandatorModel mandator = new MandatorTable(this).get(Settings.getMandator(this));
        if (mandator != null) {
            setMandator(mandator);
        }
        setValuesISSVehicles(null);
    }

    /**
     * With a null argument, the fixed login vehicle is used instead. The order variant comes from
     * the vehicle's own order variant number, so choosing a vehicle also switches the variant. If
     * that number has no local variant, the lookup passes null to setOrderVariant, which clears
     * the variant. Nothing changes when no vehicle is found.
     */
    private void setValuesISSVehicles(VehicleModel selectedVehicle) {
        VehicleModel vehicle = selectedVehicle;
        if (selectedVehicle == null) {
            vehicle = new VehicleTable(this).get(Settings.getLoginVehicleFix(this));
        }
        if (vehicle != null) {
            setVehicle(vehicle);
            OrderVariantTable orderVariantTable = new OrderVariantTable(this);
            OrderVariantModel orderVariant = orderVariantTable.get(vehicle.getOrderVariantNumber());
            setOrderVariant(orderVariant);
        }
    }

    /**
     * Fills the form from an order fetched for copying. Every referenced record is looked up again
     * in the local tables, and a missing one becomes null through its setter. The order variant is
     * set before the address spinners are refreshed, because getAddressOrigins builds the spinner
     * choices from that variant.
     */
    private void initValues(OrderAddModel order) {
        setMandator(new MandatorTable(this).get(order.getMandatorNr()));
        setOrderVariant(new OrderVariantTable(this).get(order.getOrderVariantNr()));
        setVehicle(new VehicleTable(this).get(order.getVehicleNr()));
        setTrailer(new VehicleTable(this).get(order.getTrailerNr()));
        setPerson(new PersonTable(this).get(order.getPersonNr()));
        // The order date is always set to today; the copied order's date is not used.
        setDate(date, Helper.getCalFromMillis(System.currentTimeMillis(), TimeZone.getDefault()));
        // Only the STIFFLER project keeps the copied from/to times. All other projects get the
        // standard time, and the passed order's times are set to 0.
        if (Settings.getProject(this) == Project.STIFFLER) {
            timeFrom.setText(Helper.getMillisAsFormattedString(order.getTimeFrom(), "HH:mm"));
            timeTo.setText(Helper.getMillisAsFormattedString(order.getTimeTo(), "HH:mm"));
        } else {
            timeFrom.setText(R.string.standard_time);
            timeTo.setText(R.string.standard_time);
            order.setTimeFrom(0L);
            order.setTimeTo(0L);
        }
        contactName.setText(order.getContactName());
        contactPhone.setText(order.getContactPhone());
        note.setText(order.getNote());
        sendToDevice.setChecked(order.isSendToDevice());
        proMobile.setChecked(order.isProMobileCard());
        setCustomer(new CustomerTable(this).get(order.getCustomerNr()));
        setConstructionArea(new ConstructionAreaTable(this).getWithServerId(order.getConstructionAreaId()));
        setDump(new DumpTable(this).get(order.getDumpNr()));
        setMaterialType(new MaterialTypeTable(this).get(order.getMaterialTypeNr()));
        materialOnCustomer.setChecked(order.isMaterialOnCustomer());
        // Rebuilds the load choices for the new variant and selects the copied origin.
        // fillAddressToLoadView then copies the address from the order's customer, construction
        // area or dump when an ORDER_* origin is selected. If the origin is not among the choices,
        // getPosition returns -1.
        refreshLoadAddressOriginSpinner(getAddressOrigins());
        loadSpinner.setSelection(loadAddressOriginAdapter.getPosition(order.getLoadAddressOrigin()));
        fillAddressToLoadView();
        // For a free-choice origin, the saved address is written into the fields. The watcher is
        // detached first, because each setText would otherwise fire afterTextChanged and wipe
        // loadNr and the origin code that were just restored.
        if ((AddressOrigin) loadSpinner.getSelectedItem() == AddressOrigin.ARBITRARY_CUSTOMER
                || (AddressOrigin) loadSpinner.getSelectedItem() == AddressOrigin.ARBITRARY_CONSTRUCTIONAREA
                || (AddressOrigin) loadSpinner.getSelectedItem() == AddressOrigin.ARBITRARY_DUMP) {
            removeLoadTextWatcher();
            loadNr.setText(order.getLoadNr() > 0 ? String.valueOf(order.getLoadNr()) : "");
            loadAddressNrOriginCode = order.getLoadAddressNrOriginCode();
            loadName.setText(order.getLoadName());
            loadName2.setText(order.getLoadName2());
            loadStreet.setText(order.getLoadStreet());
            loadZip.setText(order.getLoadZip());
            loadCity.setText(order.getLoadCity());
            loadCountry.setText(order.getLoadCountry());
            setLoadTextWatcher();
        }
        refreshUnloadAddressOriginSpinner(getAddressOrigins());
        unloadSpinner.setSelection(unloadAddressOriginAdapter.getPosition(order.getUnloadAddressOrigin()));
        fillAddressToUnloadView();
        if ((AddressOrigin) unloadSpinner.getSelectedItem() == AddressOrigin.ARBITRARY_CUSTOMER
                || (AddressOrigin) unloadSpinner.getSelectedItem() == AddressOrigin.ARBITRARY_CONSTRUCTIONAREA
                || (AddressOrigin) unloadSpinner.getSelectedItem() == AddressOrigin.ARBITRARY_DUMP) {
            removeUnloadTextWatcher();
            unloadNr.setText(order.getUnloadNr() > 0 ? String.valueOf(order.getUnloadNr()) : "");
            unloadAddressNrOriginCode = order.getUnloadAddressNrOriginCode();
            unloadName.setText(order.getUnloadName());
            unloadName2.setText(order.getUnloadName2());
            unloadStreet.setText(order.getUnloadStreet());
            unloadZip.setText(order.getUnloadZip());
            unloadCity.setText(order.getUnloadCity());
            unloadCountry.setText(order.getUnloadCountry());
            setUnloadTextWatcher();
        }

        // Hole bei den OrderEfforts den Titel und die Einheit aus der DB. Muss immer aus der DB kommen.
        for (OrderEffortModel orderEffort : order.getOrderEfforts()) {
            EffortModel effort = new EffortTable(this).get(orderEffort.getNr());
            if (effort != null) {
                orderEffort.setTitle(effort.getTitle());
                orderEffort.setUnit(effort.getUnit());
            }
        }
        // The copied efforts are appended to orderEfforts instead of replacing it. This yields
        // only the copied entries because setVisibility in onCreate emptied the list while no
        // variant was set.
        this.orderEfforts.addAll(order.getOrderEfforts());
        refreshOrderEffortsList();

        // Hole bei den OderSkips den Namen und die Beschreibung aus der DB. Muss immer aus der DB kommen.
        for (OrderSkipModel orderSkip : order.getOrderSkips()) {
            SkipModel skip = new SkipTable(this).getWithServerId(orderSkip.getSkipId());
            if (skip != null) {
                orderSkip.setSkipNr(skip.getNr());
                orderSkip.setSkipDescription(skip.getName());
            }
        }
        // Skips are appended the same way as efforts. Their number and description come from the
        // local skip found by server id, and stay as received when no local skip matches.
        this.orderSkips.addAll(order.getOrderSkips());
        refreshOrderSkipsList();

        // The fixed vehicle is re-applied after the copy, so for this project it replaces the
        // copied vehicle. setVisibility then clears every section the copied variant does not use.
        if (Settings.getProject(this) == Project.ANDREY) {
            initValuesAndrey();
        }
        setVisibility();
    }

    private void initSpinnerAdapters() {
        initLoadSpinnerAdapter();
        initUnloadSpinnerAdapter();
    }

    /**
     * The listener is attached before the adapter. refreshLoadAddressOriginSpinner fills the
     * backing list and selects ARBITRARY_CUSTOMER, the default for a new form.
     */
    private void initLoadSpinnerAdapter() {
        loadSpinner.setOnItemSelectedListener(new LoadSpinnerItemSelectionChanged());
        loadAddressOriginAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, loadAddressOriginsList);
        loadSpinner.setAdapter(loadAddressOriginAdapter);
        refreshLoadAddressOriginSpinner(getAddressOrigins());
        loadSpinner.setSelection(loadAddressOriginAdapter.getPosition(AddressOrigin.ARBITRARY_CUSTOMER));
    }

    private void initUnloadSpinnerAdapter() {
        unloadSpinner.setOnItemSelectedListener(new UnloadSpinnerItemSelectionChanged());
        unloadAddressOriginAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, unloadAddressOriginsList);
        unloadSpinner.setAdapter(unloadAddressOriginAdapter);
        refreshUnloadAddressOriginSpinner(getAddressOrigins());
        unloadSpinner.setSelection(unloadAddressOriginAdapter.getPosition(AddressOrigin.ARBITRARY_CUSTOMER));
    }

    private void initOrderEffortsList() {
        orderEffortsList.setEmptyView(findViewById(R.id.order_add_efforts_list_empty));

        orderEffortsAdapter = new OrderAddEffortsArrayAdapter(this, orderEfforts);
        orderEffortsList.setAdapter(orderEffortsAdapter);

        // Tapping an effort opens the dialog in edit mode with that effort's current values. The
        // dialog's save then updates the existing entry instead of adding one.
        orderEffortsList.setOnItemClickListener((parent, view, position, id) -> {
            OrderEffortModel selectedOrderEffort = (OrderEffortModel) orderEffortsList.getItemAtPosition(position);
            if (selectedOrderEffort != null) {
                launchOrderEffortEditDialog(
                        selectedOrderEffort.getNr(),
                        selectedOrderEffort.getTitle(),
                        selectedOrderEffort.getQuantity(),
                        selectedOrderEffort.getUnit(),
                        selectedOrderEffort.getNote(),
                        true);
            }
        });
        refreshOrderEffortsList();
    }

    private void initOrderSkipsList() {
        orderSkipsList.setEmptyView(findViewById(R.id.order_add_skips_list_empty));

        orderSkipsAdapter = new OrderAddSkipsArrayAdapter(this, orderSkips);
        orderSkipsList.setAdapter(orderSkipsAdapter);

        orderSkipsList.setOnItemClickListener((parent, view, position, id) -> {
            OrderSkipModel selectedOrderSkip = (OrderSkipModel) orderSkipsList.getItemAtPosition(position);
            if (selectedOrderSkip != null) {
                // Which movement types the dialog offers depends on the skip's current type. A
                // skip set to LEEREN_INTERN can only stay LEEREN_INTERN. Any other skip can switch
                // among the six external types. This matches the two sets handleOnSkipResult
                // offers with and without a construction area.
                List<MovementType> movementTypes = new ArrayList<>();
                if (selectedOrderSkip.getMovementType() == MovementType.LEEREN_INTERN) {
                    movementTypes.add(MovementType.LEEREN_INTERN);
                } else {
                    movementTypes.add(MovementType.STELLEN);
                    movementTypes.add(MovementType.LEEREN);
                    movementTypes.add(MovementType.WECHSELN);
                    movementTypes.add(MovementType.VERSTELLEN);
                    movementTypes.add(MovementType.HOLEN);
                    movementTypes.add(MovementType.AUFLADEN);
                }
                launchOrderSkipEditDialog(selectedOrderSkip.getSkipId(),
                        selectedOrderSkip.getSkipNr(),
                        selectedOrderSkip.getSkipDescription(),
                        selectedOrderSkip.isMaterialToCustomer(),
                        selectedOrderSkip.getMovementType(),
                        selectedOrderSkip.getNote(),
                        true,
                        movementTypes);
            }
        });
        refreshOrderSkipsList();
    }

    /**
     * Replaces the spinner choices but keeps the current choice when it still exists. If it has
     * disappeared, the selection falls back to ARBITRARY_CUSTOMER, which getAddressOrigins always
     * includes. Example: ORDER_DUMP is selected and a variant without dump material is chosen;
     * ORDER_DUMP leaves the list, getPosition returns -1, and ARBITRARY_CUSTOMER is selected. On
     * the first call the spinner is empty, the selected item is null, and the same fallback
     * applies.
     */
    private void refreshLoadAddressOriginSpinner(List<AddressOrigin> addressOrigins) {
        AddressOrigin selectedItem = (AddressOrigin) loadSpinner.getSelectedItem();
        loadAddressOriginsList.clear();
        loadAddressOriginsList.addAll(addressOrigins);
        loadAddressOriginAdapter.notifyDataSetChanged();
        loadSpinner.setSelection(loadAddressOriginAdapter.getPosition(selectedItem) == -1
                ? loadAddressOriginAdapter.getPosition(AddressOrigin.ARBITRARY_CUSTOMER)
                : loadAddressOriginAdapter.getPosition(selectedItem));
    }

    private void refreshUnloadAddressOriginSpinner(List<AddressOrigin> addressOrigins) {
        AddressOrigin selectedItem = (AddressOrigin) unloadSpinner.getSelectedItem();
        unloadAddressOriginsList.clear();
        unloadAddressOriginsList.addAll(addressOrigins);
        unloadAddressOriginAdapter.notifyDataSetChanged();
        unloadSpinner.setSelection(unloadAddressOriginAdapter.getPosition(selectedItem) == -1
                ? unloadAddressOriginAdapter.getPosition(AddressOrigin.ARBITRARY_CUSTOMER)
                : unloadAddressOriginAdapter.getPosition(selectedItem));
    }

    private void refreshOrderEffortsList() {
        orderEffortsAdapter.notifyDataSetChanged();
    }

    private void refreshOrderSkipsList() {
        orderSkipsAdapter.notifyDataSetChanged();
    }

    /**
     * Vehicle mode applies when login uses a vehicle or a fixed login vehicle number above zero is
     * set. This mode decides whether the person section or the vehicle section is shown and which
     * warning saveClicked adds.
     */
    private boolean isWithVehicle() {
        return Settings.isLoginVehicle(this) || Settings.getLoginVehicleFix(this) > 0;
    }

    /**
     * Each step hides a section its condition rules out and clears that section's model, texts or
     * list, so nothing hidden can reach save(). The info message step comes last so it sees a
     * construction area that setVisibilityConstructionArea may have just cleared.
     */
    private void setVisibility() {
        setVisibilityMandator();
        setVisibilityVehicle();
        setVisibilityTrailer();
        setVisibilityPerson();
        setVisibilityProMobile();
        setVisibilityCustomer();
        setVisibilityConstructionArea();
        setVisibilityLoad();
        setVisibilityUnload();
        setVisibilityDump();
        setVisibilityEfforts();
        setVisibilitySkips();
        setVisibilityInfoMessages();
    }

    private void setVisibilityMandator() {
        // Sets the skips info message from the construction area before that area may be cleared.
        // setVisibilityInfoMessages sets it again at the end of setVisibility. When the mandator
        // setting is off, the mandator is cleared, so save() stores 0 for it.
        skipsInfoMessage.setVisibility(constructionArea == null ? View.VISIBLE : View.GONE);
        if (Settings.isWithMandator(this)) {
            mandatorWrapper.setVisibility(View.VISIBLE);
        } else {
            mandator = null;
            mandatorWrapper.setVisibility(View.GONE);
            mandatorNr.setText("");
            mandatorName.setText("");
        }
    }

    /**
     * The message shows while no construction area is set. In that state launchSkipsActivity asks
     * for interim storage skips, and only LEEREN_INTERN is offered as a movement type.
     */
    private void setVisibilityInfoMessages() {
        if (constructionArea == null) {
            skipsInfoMessage.setVisibility(View.VISIBLE);
        } else {
            skipsInfoMessage.setVisibility(View.GONE);
        }
    }

    private void setVisibilityVehicle() {
        if (isVehicleVisible()) {
            vehicleWrapper.setVisibility(View.VISIBLE);
        } else {
            vehicle = null;
            vehicleWrapper.setVisibility(View.GONE);
            vehicleNr.setText("");
            vehicleName.setText("");
        }
    }

    /**
     * The vehicle and trailer sections show in vehicle mode, or when settings say order
     * transmission considers the person from the order. In the second case the person section is
     * visible too, so both can be chosen.
     */
    private boolean isVehicleVisible() {
        if (isWithVehicle()) {
            return true;
        } else return Settings.isOrdertransmissionConsiderPersonFromOrder(this);
    }

    private void setVisibilityTrailer() {
        if (isVehicleVisible()) {
            trailerWrapper.setVisibility(View.VISIBLE);
        } else {
            trailer = null;
            trailerWrapper.setVisibility(View.GONE);
            trailerNr.setText("");
            trailerName.setText("");
        }
    }

    private void setVisibilityPerson() {
        if (isPersonVisibile()) {
            personWrapper.setVisibility(View.VISIBLE);
        } else {
            person = null;
            personWrapper.setVisibility(View.GONE);
            personNr.setText("");
            personName.setText("");
        }
    }

    /**
     * The person section is shown exactly when not in vehicle mode.
     */
    private boolean isPersonVisibile() {
        return !isWithVehicle();
    }

    /**
     * Customer, efforts and load/unload all need an order variant. Without one, this section is
     * hidden and the customer is cleared, so inputsValid stops at the missing variant before it
     * checks the customer.
     */
    private void setVisibilityCustomer() {
        if (orderVariant != null) {
            customerWrapper.setVisibility(View.VISIBLE);
        } else {
            customer = null;
            customerWrapper.setVisibility(View.GONE);
            customerNr.setText("");
            customerSearchname.setText("");
            customerAddress.setText("");
        }
    }

    private void setVisibilityConstructionArea() {
        if (orderVariant != null && orderVariant.isWithConstructionArea()) {
            constructionAreaWrapper.setVisibility(View.VISIBLE);
        } else {
            constructionAreaWrapper.setVisibility(View.GONE);
            constructionArea = null;
            constructionAreaNr.setText("");
            constructionAreaId.setText("");
            constructionAreaName.setText("");
            constructionAreaAddress.setText("");
        }
    }

    /**
     * When hidden, the load section is reset to an empty address, the ARBITRARY_CUSTOMER choice
     * and no origin code. In both cases the choices are then rebuilt for the current variant.
     * fillAddressToLoadView re-copies an ORDER_* address, so a changed customer, construction area
     * or dump shows up in the load address.
     */
    private void setVisibilityLoad() {
        if (orderVariant != null && orderVariant.isWithLoadUnload()) {
            loadWrapper.setVisibility(View.VISIBLE);
        } else {
            loadWrapper.setVisibility(View.GONE);
            loadName.setText("");
            loadName2.setText("");
            loadNr.setText("");
            loadStreet.setText("");
            loadZip.setText("");
            loadCity.setText("");
            loadCountry.setText("");
            loadSpinner.setSelection(loadAddressOriginAdapter.getPosition(AddressOrigin.ARBITRARY_CUSTOMER));
            loadAddressNrOriginCode = "";
        }
        refreshLoadAddressOriginSpinner(getAddressOrigins());
        fillAddressToLoadView();
    }

    private void setVisibilityUnload() {
        if (orderVariant != null && orderVariant.isWithLoadUnload()) {
            unloadWrapper.setVisibility(View.VISIBLE);
        } else {
            unloadWrapper.setVisibility(View.GONE);
            unloadName.setText("");
            unloadName2.setText("");
            unloadNr.setText("");
            unloadStreet.setText("");
            unloadZip.setText("");
            unloadCity.setText("");
            unloadCountry.setText("");
            unloadSpinner.setSelection(unloadAddressOriginAdapter.getPosition(AddressOrigin.ARBITRARY_CUSTOMER));
            unloadAddressNrOriginCode = "";
        }
        refreshUnloadAddressOriginSpinner(getAddressOrigins());
        fillAddressToUnloadView();
    }

    /**
     * When hidden, the dump section clears both the dump and the material type, because the
     * material type fields sit inside the same wrapper. The material-on-customer checkbox is shown
     * only for the ABDERHALDEN project, and only while this section is visible.
     */
    private void setVisibilityDump() {
        if (orderVariant != null && orderVariant.isWithDumpMaterial()) {
            dumpWrapper.setVisibility(View.VISIBLE);
            if (Settings.getProject(this) == Project.ABDERHALDEN) {
                materialOnCustomerWrapper.setVisibility(View.VISIBLE);
            } else {
                materialOnCustomerWrapper.setVisibility(View.GONE);
            }
        } else {
            dumpWrapper.setVisibility(View.GONE);
            dump = null;
            dumpNr.setText("");
            dumpName.setText("");
            materialType = null;
            materialTypeNr.setText("");
            materialTypeName.setText("");
        }
    }

    /**
     * With no variant, the efforts list is emptied. This is what clears efforts after a save or at
     * start, because initValues leaves the list itself untouched.
     */
    private void setVisibilityEfforts() {
        if (orderVariant != null) {
            effortsWrapper.setVisibility(View.VISIBLE);
        } else {
            effortsWrapper.setVisibility(View.GONE);
            orderEfforts.clear();
            refreshOrderEffortsList();
        }
    }

    /**
     * The skips list is emptied whenever the variant does not use skips. Changing to such a
     * variant discards skips already added.
     */
    private void setVisibilitySkips() {
        if (orderVariant != null && orderVariant.isWithSkips()) {
            skipsWrapper.setVisibility(View.VISIBLE);
        } else {
            skipsWrapper.setVisibility(View.GONE);
            orderSkips.clear();
            refreshOrderSkipsList();
        }
    }

    /**
     * Pro-mobile is shown only for BTW; every other project forces it unchecked, so save() stores
     * false.
     */
    private void setVisibilityProMobile() {
        if (Settings.getProject(this) == Project.BTW) {
            proMobileWrapper.setVisibility(View.VISIBLE);
        } else {
            proMobileWrapper.setVisibility(View.GONE);
            proMobile.setChecked(false);
        }
    }

    // ---------------
    // - Click-Handling - Beginn
    // ---------------

    public void editTextClicked(View view) {
        // Click handler shared by the form fields, dispatched by view id. The number, name and
        // address fields of one record all open the same lookup. The date and time fields open
        // pickers, and the add buttons open the effort and skip lookups.
        switch (view.getId()) {
            case R.id.order_add_mandator_nr:
            case R.id.order_add_mandator_name:
                launchMandatorsActivity();
                break;
            case R.id.order_add_order_variant_name_short:
            case R.id.order_add_order_variant_name:
                launchOrderVariantsActivity();
                break;
            case R.id.order_add_vehicle_nr:
            case R.id.order_add_vehicle_name:
                launchVehiclesActivity();
                break;
            case R.id.order_add_trailer_nr:
            case R.id.order_add_trailer_name:
                launchTrailersActivity();
                break;
            case R.id.order_add_person_nr:
            case R.id.order_add_person_name:
                launchPersonsActivity();
                break;
            // The pickers always open at the current date or time, not at the value already in the
            // field.
            case R.id.order_add_date:
                getDatePickerDialog(Calendar.getInstance(), dateCallback).show();
                break;
            case R.id.order_add_time_from:
                getTimePickerDialog(Calendar.getInstance(), timeFromCallback).show();
                break;
            case R.id.order_add_time_to:
                getTimePickerDialog(Calendar.getInstance(), timeToCallback).show();
                break;
            case R.id.order_add_customer_nr:
            case R.id.order_add_customer_searchname:
            case R.id.order_add_customer_address:
                launchCustomersActivity();
                break;
            case R.id.order_add_constructionarea_nr:
            case R.id.order_add_constructionarea_name:
            case R.id.order_add_constructionarea_address:
                launchConstructionAreasActivity();
                break;
            case R.id.order_add_load_search:
                launchLoadActivity();
                break;
            case R.id.order_add_unload_search:
                launchUnloadActivity();
                break;
            case R.id.order_add_dump_nr:
            case R.id.order_add_dump_name:
                launchDumpsActivity();
                break;
            case R.id.order_add_materialtype_nr:
            case R.id.order_add_materialtype_name:
                launchMaterialTypesActivity();
                break;
            case R.id.order_add_efforts_add:
                launchEffortsActivity();
                break;
            case R.id.order_add_skips_add:
                launchSkipsActivity();
                break;
        }
    }

    private void launchOrdersHeaderActivity() {
        Intent intent = new Intent(this, OrdersHeaderActivity.class);
        startActivity(intent);
    }

    private void launchMandatorsActivity() {
        Intent intent = new Intent(this, MandatorsActivity.class);
        startActivityForResult(intent, MANDATOR_REQUEST_CODE);
    }

    private void launchOrderVariantsActivity() {
        Intent intent = new Intent(this, OrderVariantsActivity.class);
        startActivityForResult(intent, ORDER_VARIANT_REQUEST_CODE);
    }

    private void launchVehiclesActivity() {
        Intent intent = new Intent(this, VehiclesActivity.class);
        intent.putExtra("vehicles", true);
        startActivityForResult(intent, VEHICLE_REQUEST_CODE);
    }

    private void launchTrailersActivity() {
        Intent intent = new Intent(this, VehiclesActivity.class);
        intent.putExtra("trailers", true);
        startActivityForResult(intent, TRAILER_REQUEST_CODE);
    }

    private void launchPersonsActivity() {
        Intent intent = new Intent(this, PersonsActivity.class);
        startActivityForResult(intent, PERSON_REQUEST_CODE);
    }

    private void launchCustomersActivity() {
        Intent intent = new Intent(this, CustomersActivity.class);
        startActivityForResult(intent, CUSTOMER_REQUEST_CODE);
    }

    /**
     * When a customer is set, its number is passed so the lookup can offer that customer's
     * construction areas. handleOnCustomerResult opens this screen right after a customer is
     * picked.
     */
    private void launchConstructionAreasActivity() {
        Intent intent = new Intent(this, ConstructionAreasActivity.class);
        if (customer != null) {
            intent.putExtra("customerNr", customer.getNr());
        }
        startActivityForResult(intent, CONSTRUCTIONAREA_REQUEST_CODE);
    }

    /**
     * Opens the lookup that matches the selected free-choice origin. ORDER_* origins have no case
     * and open nothing; their search icon is hidden by setLoadEditable(false).
     */
    private void launchLoadActivity() {
        AddressOrigin addressOriginLoad = (AddressOrigin) loadSpinner.getSelectedItem();
        switch (addressOriginLoad) {
            case ARBITRARY_CUSTOMER:
                Intent loadCustomerIntent = new Intent(this, CustomersActivity.class);
                startActivityForResult(loadCustomerIntent, LOAD_CUSTOMER_REQUEST_CODE);
                break;
            case ARBITRARY_CONSTRUCTIONAREA:
                Intent loadConstructionAreaIntent = new Intent(this, ConstructionAreasActivity.class);
                startActivityForResult(loadConstructionAreaIntent, LOAD_CONSTRUCTIONAREA_REQUEST_CODE);
                break;
            case ARBITRARY_DUMP:
                Intent loadDumpIntent = new Intent(this, DumpsActivity.class);
                startActivityForResult(loadDumpIntent, LOAD_DUMP_REQUEST_CODE);
                break;
        }
    }

    private void launchUnloadActivity() {
        AddressOrigin addressOriginUnload = (AddressOrigin) unloadSpinner.getSelectedItem();
        switch (addressOriginUnload) {
            case ARBITRARY_CUSTOMER:
                Intent unloadCustomerIntent = new Intent(this, CustomersActivity.class);
                startActivityForResult(unloadCustomerIntent, UNLOAD_CUSTOMER_REQUEST_CODE);
                break;
            case ARBITRARY_CONSTRUCTIONAREA:
                Intent unloadConstructionAreaIntent = new Intent(this, ConstructionAreasActivity.class);
                startActivityForResult(unloadConstructionAreaIntent, UNLOAD_CONSTRUCTIONAREA_REQUEST_CODE);
                break;
            case ARBITRARY_DUMP:
                Intent unloadDumpIntent = new Intent(this, DumpsActivity.class);
                startActivityForResult(unloadDumpIntent, UNLOAD_DUMP_REQUEST_CODE);
                break;
        }
    }

    private void launchDumpsActivity() {
        Intent intent = new Intent(this, DumpsActivity.class);
        startActivityForResult(intent, DUMP_REQUEST_CODE);
    }

    private void launchMaterialTypesActivity() {
        Intent intent = new Intent(this, MaterialTypesActivity.class);
        startActivityForResult(intent, MATERIALTYPE_REQUEST_CODE);
    }

    private void launchEffortsActivity() {
        Intent intent = new Intent(this, EffortsActivity.class);
        startActivityForResult(intent, EFFORT_REQUEST_CODE);
    }

    /**
     * With a construction area set, the lookup is asked for "normalmulde" and "massenmulde" skips.
     * Without one, it is asked for "interimStorage" skips.
     */
    private void launchSkipsActivity() {
        Intent intent = new Intent(this, SkipsActivity.class);
        if (constructionArea != null) {
            intent.putExtra("normalmulde", true);
            intent.putExtra("massenmulde", true);
        } else {
            intent.putExtra("interimStorage", true);
        }
        startActivityForResult(intent, SKIP_REQUEST_CODE);
    }

    // ---------------
    // - Click-Handling - Ende
    // ---------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code goes to one handler. Only unknown codes reach the superclass.
        switch (requestCode) {
            case MANDATOR_REQUEST_CODE:
                handleOnMandatorResult(resultCode, data);
                break;
            case ORDER_VARIANT_REQUEST_CODE:
                handleOnOrderVariantResult(resultCode, data);
                break;
            case VEHICLE_REQUEST_CODE:
                handleOnVehicleResult(resultCode, data);
                break;
            case TRAILER_REQUEST_CODE:
                handleOnTrailerResult(resultCode, data);
                break;
            case PERSON_REQUEST_CODE:
                handleOnPersonResult(resultCode, data);
                break;
            case CUSTOMER_REQUEST_CODE:
                handleOnCustomerResult(resultCode, data);
                break;
            case CONSTRUCTIONAREA_REQUEST_CODE:
                handleOnConstructionAreaResult(resultCode, data);
                break;
            case LOAD_CUSTOMER_REQUEST_CODE:
                handleOnLoadCustomerResult(resultCode, data);
                break;
            case LOAD_CONSTRUCTIONAREA_REQUEST_CODE:
                handleOnLoadConstructionAreaResult(resultCode, data);
                break;
            case LOAD_DUMP_REQUEST_CODE:
                handleOnLoadDumpResult(resultCode, data);
                break;
            case UNLOAD_CUSTOMER_REQUEST_CODE:
                handleOnUnloadCustomerResult(resultCode, data);
                break;
            case UNLOAD_CONSTRUCTIONAREA_REQUEST_CODE:
                handleOnUnloadConstructionAreaResult(resultCode, data);
                break;
            case UNLOAD_DUMP_REQUEST_CODE:
                handleOnUnloadDumpResult(resultCode, data);
                break;
            case DUMP_REQUEST_CODE:
                handleOnDumpResult(resultCode, data);
                break;
            case MATERIALTYPE_REQUEST_CODE:
                handleOnMaterialTypeResult(resultCode, data);
                break;
            case EFFORT_REQUEST_CODE:
                handleOnEffortResult(resultCode, data);
                break;
            case SKIP_REQUEST_CODE:
                handleOnSkipResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Every handler acts only on RESULT_OK and reads the "id" long extra, which defaults to 0. If
     * the table lookup finds nothing, the setter gets null and clears that selection.
     */
    private void handleOnMandatorResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setMandator(new MandatorTable(this).get(data.getLongExtra("id", 0)));
        }
    }

    /**
     * A new variant can add or remove sections, so setVisibility runs at once. It clears what the
     * new variant does not use and rebuilds the load and unload spinner choices.
     */
    private void handleOnOrderVariantResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setOrderVariant(new OrderVariantTable(this).get(data.getLongExtra("id", 0)));
            setVisibility();
        }
    }

    /**
     * For ISS_KANAL, picking a vehicle also sets the order variant from that vehicle through
     * setValuesISSVehicles. For other projects only the vehicle changes.
     */
    private void handleOnVehicleResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            VehicleModel selectedVehicle = new VehicleTable(this).get(data.getLongExtra("id", 0));
            if (Settings.getProject(this) == Project.ISS_KANAL) {
                setValuesISSVehicles(selectedVehicle);
            } else {
                setVehicle(selectedVehicle);
            }
            setVisibility();
        }
    }

    private void handleOnTrailerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setTrailer(new VehicleTable(this).get(data.getLongExtra("id", 0)));
            setVisibility();
        }
    }

    private void handleOnPersonResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setPerson(new PersonTable(this).get(data.getLongExtra("id", 0)));
            setVisibility();
        }
    }

    /**
     * When the variant needs a construction area, the construction area lookup opens straight away
     * for the new customer.
     */
    private void handleOnCustomerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setCustomer(new CustomerTable(this).get(data.getLongExtra("id", 0)));
            setVisibility();
            if (orderVariant != null && orderVariant.isWithConstructionArea()) {
                launchConstructionAreasActivity();
            }
        }
    }

    /**
     * On OK, the picked area is set and its customer becomes the order's customer, so area and
     * customer always match. On cancel, an existing area is dropped when it belongs to a different
     * customer than the current one. Example: the area has customerNr 12, the user picks customer
     * 30, which opens this lookup, then cancels, so the area is cleared.
     */
    private void handleOnConstructionAreaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ConstructionAreaModel selectedConstructionArea = new ConstructionAreaTable(this).get(data.getLongExtra("id", 0));
            setConstructionArea(selectedConstructionArea);
            if (selectedConstructionArea != null) {
                setCustomer(new CustomerTable(this).get(selectedConstructionArea.getCustomerNr()));
            }
            setVisibility();
        }
        if (resultCode == RESULT_CANCELED) {
            if (constructionArea != null) {
                if (customer != null && constructionArea.getCustomerNr() != customer.getNr()) {
                    constructionArea = null;
                    setConstructionArea(null);
                    setVisibility();
                }
            }
        }
        setVisibilityInfoMessages();
    }

    /**
     * The watcher is detached while the picked customer fills the load fields, so those setText
     * calls do not clear loadNr and the "K" code. It is re-attached afterwards, so later manual
     * edits still clear them.
     */
    private void handleOnLoadCustomerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            CustomerModel selectedLoadCustomer = new CustomerTable(this).get(data.getLongExtra("id", 0));
            removeLoadTextWatcher();
            setLoadCustomer(selectedLoadCustomer);
            setLoadTextWatcher();
            setVisibility();
        }
    }

    private void handleOnLoadConstructionAreaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ConstructionAreaModel selectedLoadConstructionArea = new ConstructionAreaTable(this).get(data.getLongExtra("id", 0));
            removeLoadTextWatcher();
            setLoadConstructionArea(selectedLoadConstructionArea);
            setLoadTextWatcher();
            setVisibility();
        }
    }

    private void handleOnLoadDumpResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            DumpModel selectedLoadDump = new DumpTable(this).getID(data.getLongExtra("id", 0));
            removeLoadTextWatcher();
            setLoadDump(selectedLoadDump);
            setLoadTextWatcher();
            setVisibility();
        }
    }

    private void handleOnUnloadCustomerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            CustomerModel selectedUnloadCustomer = new CustomerTable(this).get(data.getLongExtra("id", 0));
            removeUnloadTextWatcher();
            setUnloadCustomer(selectedUnloadCustomer);
            setUnloadTextWatcher();
            setVisibility();
        }
    }

    private void handleOnUnloadConstructionAreaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ConstructionAreaModel selectedUnloadConstructionArea = new ConstructionAreaTable(this).get(data.getLongExtra("id", 0));
            removeUnloadTextWatcher();
            setUnloadConstructionArea(selectedUnloadConstructionArea);
            setUnloadTextWatcher();
            setVisibility();
        }
    }

    private void handleOnUnloadDumpResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            DumpModel selectedUnloadDump = new DumpTable(this).getID(data.getLongExtra("id", 0));
            removeUnloadTextWatcher();
            setUnloadDump(selectedUnloadDump);
            setUnloadTextWatcher();
            setVisibility();
        }
    }

    private void handleOnDumpResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setDump(new DumpTable(this).getID(data.getLongExtra("id", 0)));
            setVisibility();
        }
    }

    private void handleOnMaterialTypeResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setMaterialType(new MaterialTypeTable(this).get(data.getLongExtra("id", 0)));
            setVisibility();
        }
    }

    /**
     * A picked effort opens the dialog in add mode, with quantity 0 and the effort's text as the
     * starting note. Nothing is added until the dialog saves.
     */
    private void handleOnEffortResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            EffortModel selectedEffort = new EffortTable(this).get(data.getLongExtra("id", 0));
            if (selectedEffort != null) {
                launchOrderEffortEditDialog(
                        selectedEffort.getNr(),
                        selectedEffort.getTitle(),
                        0f,
                        selectedEffort.getUnit(),
                        selectedEffort.getText(),
                        false);
            }
        }
    }

    /**
     * The material-to-customer default is true only for ABDERHALDEN. The offered movement types
     * depend on whether a construction area is set. The dialog starts with STELLEN in add mode,
     * and the skip is added only when the dialog saves.
     */
    private void handleOnSkipResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            SkipModel selectedSkip = new SkipTable(this).get(data.getLongExtra("id", 0));
            if (selectedSkip != null) {
                boolean materialToCustomer = Settings.getProject(this) == Project.ABDERHALDEN;
                List<MovementType> movementTypes = new ArrayList<>();
                if (constructionArea != null) {
                    movementTypes.add(MovementType.STELLEN);
                    movementTypes.add(MovementType.LEEREN);
                    movementTypes.add(MovementType.WECHSELN);
                    movementTypes.add(MovementType.VERSTELLEN);
                    movementTypes.add(MovementType.HOLEN);
                    movementTypes.add(MovementType.AUFLADEN);
                } else {
                    movementTypes.add(MovementType.LEEREN_INTERN);
                }
                launchOrderSkipEditDialog(
                        selectedSkip.getServerId(),
                        selectedSkip.getNr(),
                        selectedSkip.getName(),
                        materialToCustomer,
                        MovementType.STELLEN,
                        "",
                        false,
                        movementTypes);
            }
            refreshOrderSkipsList();
        }
    }

    /**
     * Opens the effort dialog and connects it to this screen through a new communicator. The
     * communicator changes orderEfforts and refreshes the list.
     */
    private void launchOrderEffortEditDialog(int nr, String title, float quantity, String unit, String note, boolean edit) {
        OrderAddOrderEffortEditDialog dialog = new OrderAddOrderEffortEditDialog(this,
                nr,
                title,
                quantity,
                unit,
                note,
                edit);
        dialog.dialogCommunicator = new OrderEffortsDialogCommunicator();
        dialog.show();
    }

    private class OrderEffortsDialogCommunicator implements OrderAddOrderEffortEditDialog.DialogCommunicator {
        @Override
        public void onDialogSave(int nr, String title, float quantity, String unit, String note, boolean edit) {
            // Edit mode finds entries by effort number and updates quantity and note for every
            // match. Add mode always appends, so the same effort can be added twice; editing then
            // updates both entries, and deleting removes both.
            if (edit) {
                for (OrderEffortModel orderEffort : orderEfforts) {
                    if (orderEffort.getNr() == nr) {
                        orderEffort.setQuantity(quantity);
                        orderEffort.setNote(note);
                    }
                }
            } else {
                OrderEffortModel orderEffort = new OrderEffortModel();
                orderEffort.setNr(nr);
                orderEffort.setTitle(title);
                orderEffort.setQuantity(quantity);
                orderEffort.setUnit(unit);
                orderEffort.setNote(note);
                orderEfforts.add(orderEffort);
            }
            refreshOrderEffortsList();
        }

        @Override
        public void onDialogDelete(int nr) {
            // Removal goes through the Iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException. Every entry with the number is
            // removed.
            Iterator<OrderEffortModel> iterator = orderEfforts.iterator();
            while (iterator.hasNext()) {
                OrderEffortModel orderEffort = iterator.next();
                if (orderEffort.getNr() == nr) {
                    iterator.remove();
                }
            }
            refreshOrderEffortsList();
        }
    }

    private void launchOrderSkipEditDialog(int skipId, String skipNr, String skipDescription, boolean materialToCustomer, MovementType movementType, String note, boolean edit, List<MovementType> movementTypes) {
        OrderAddOrderSkipEditDialog dialog = new OrderAddOrderSkipEditDialog(this,
                skipId,
                skipNr,
                skipDescription,
                materialToCustomer,
                movementType,
                note,
                edit,
                movementTypes);
        dialog.dialogCommunicator = new OrderSkipDialogCommunicator();
        dialog.show();
    }

    private class OrderSkipDialogCommunicator implements OrderAddOrderSkipEditDialog.DialogCommunicator {
        @Override
        public void onDialogSave(int skipId, String skipNr, String skipDescription, MovementType movementType, boolean materialToCustomer, String note, boolean edit) {
            // Entries are matched by skip server id. Editing changes only the movement type and
            // note; the material-to-customer flag set when the skip was added stays.
            if (edit) {
                for (OrderSkipModel orderSkip : orderSkips) {
                    if (orderSkip.getSkipId() == skipId) {
                        orderSkip.setMovementType(movementType);
                        orderSkip.setNote(note);
                    }
                }
            } else {
                OrderSkipModel orderSkip = new OrderSkipModel();
                orderSkip.setSkipId(skipId);
                orderSkip.setSkipNr(skipNr);
                orderSkip.setSkipDescription(skipDescription);
                orderSkip.setMovementType(movementType);
                orderSkip.setMaterialToCustomer(materialToCustomer);
                orderSkip.setNote(note);
                orderSkips.add(orderSkip);
            }
            refreshOrderSkipsList();
        }

        @Override
        public void onDialogDelete(int skipId) {
            Iterator<OrderSkipModel> iterator = orderSkips.iterator();
            while (iterator.hasNext()) {
                OrderSkipModel orderSkip = iterator.next();
                if (orderSkip.getSkipId() == skipId) {
                    iterator.remove();
                }
            }
            refreshOrderSkipsList();
        }
    }

    /**
     * The setters share one rule: store the model, then show its fields, or empty strings for
     * null. Passing null clears a selection on screen and for save().
     */
    private void setMandator(MandatorModel mandator) {
        this.mandator = mandator;
        mandatorNr.setText(mandator != null ? String.valueOf(mandator.getNr()) : "");
        mandatorName.setText(mandator != null ? this.mandator.getName() : "");
    }

    private void setOrderVariant(OrderVariantModel orderVariant) {
        this.orderVariant = orderVariant;
        orderVariantNameShort.setText(orderVariant != null ? orderVariant.getNameShort() : "");
        orderVariantName.setText(orderVariant != null ? orderVariant.getName() : "");
    }

    private void setVehicle(VehicleModel vehicle) {
        this.vehicle = vehicle;
        vehicleNr.setText(vehicle != null ? String.valueOf(vehicle.getNr()) : "");
        vehicleName.setText(vehicle != null ? getVehicleText(vehicle) : "");
    }

    private void setTrailer(VehicleModel trailer) {
        this.trailer = trailer;
        trailerNr.setText(trailer != null ? String.valueOf(trailer.getNr()) : "");
        trailerName.setText(trailer != null ? getTrailerText(trailer) : "");
    }

    private void setPerson(PersonModel person) {
        this.person = person;
        personNr.setText(person != null ? String.valueOf(person.getNr()) : "");
        personName.setText(person != null ? person.getForename() + " " + person.getLastname() : "");
    }

    /**
     * Shows the title, with the license plate in parentheses when the plate is not empty. Example:
     * title "Truck" and plate "AB 123" give "Truck (AB 123)"; an empty plate gives just "Truck".
     */
    private String getVehicleText(VehicleModel vehicle) {
        return vehicle.getTitle() + (vehicle.getLicensePlate().isEmpty() ? "" : " (" + vehicle.getLicensePlate() + ")");
    }

    private String getTrailerText(VehicleModel trailer) {
        return getVehicleText(trailer);
    }

    /**
     * The address line is built by Helper.getAddress with ", " as separator, from name, street,
     * zip, city and country. The construction area setter below builds its line the same way
     * without a name.
     */
    private void setCustomer(CustomerModel customer) {
        this.customer = customer;
        customerNr.setText(customer != null ? String.valueOf(customer.getNr()) : "");
        customerSearchname.setText(customer != null ? customer.getSearchname() : "");
        String customerAddressValue = customer != null
                ? Helper.getAddress(", ",
                "",
                "",
                customer.getName(),
                "",
                customer.getStreet(),
                customer.getZip(),
                customer.getCity(),
                customer.getCountry())
                : "";
        customerAddress.setText(customerAddressValue);
    }

    /**
     * Shows the construction area's number and, separately, its server id. save() stores the
     * server id, and the copy path looks the area up by that id.
     */
    private void setConstructionArea(ConstructionAreaModel constructionArea) {
        this.constructionArea = constructionArea;
        constructionAreaNr.setText(constructionArea != null ? constructionArea.getNr() : "");
        constructionAreaId.setText(constructionArea != null ? String.valueOf(constructionArea.getServerId()) : "");
        constructionAreaName.setText(constructionArea != null ? constructionArea.getName() : "");
        String constructionAreaAddressValue = constructionArea != null
                ? Helper.getAddress(", ",
                "",
                "",
                "",
                "",
                constructionArea.getStreet(),
                constructionArea.getZip(),
                constructionArea.getCity(),
                constructionArea.getCountry())
                : "";
        constructionAreaAddress.setText(constructionAreaAddressValue);
    }

    private void setLoadCustomer(CustomerModel customer) {
        loadNr.setText(customer != null ? String.valueOf(customer.getNr()) : "");
        loadName.setText(customer != null ? customer.getName() : "");
        loadName2.setText(customer != null ? customer.getName2() : "");
        loadStreet.setText(customer != null ? customer.getStreet() : "");
        loadZip.setText(customer != null ? customer.getZip() : "");
        loadCity.setText(customer != null ? customer.getCity() : "");
        loadCountry.setText(customer != null ? customer.getCountry() : "");
        loadAddressNrOriginCode = customer != null ? "K" : "";
    }

    private void setLoadConstructionArea(ConstructionAreaModel constructionArea) {
        // For a construction area, the number field holds its server id, not its number.
        loadNr.setText(constructionArea != null ? String.valueOf(constructionArea.getServerId()) : "");
        loadName.setText(constructionArea != null ? constructionArea.getName() : "");
        loadName2.setText("");
        loadStreet.setText(constructionArea != null ? constructionArea.getStreet() : "");
        loadZip.setText(constructionArea != null ? constructionArea.getZip() : "");
        loadCity.setText(constructionArea != null ? constructionArea.getCity() : "");
        loadCountry.setText(constructionArea != null ? constructionArea.getCountry() : "");
        loadAddressNrOriginCode = constructionArea != null ? "B" : "";
    }

    private void setLoadDump(DumpModel dump) {
        loadNr.setText(dump != null ? String.valueOf(dump.getNr()) : "");
        loadName.setText(dump != null ? dump.getName1() : "");
        loadName2.setText(dump != null ? dump.getName2() : "");
        loadStreet.setText(dump != null ? dump.getStreet() : "");
        loadZip.setText(dump != null ? dump.getZip() : "");
        loadCity.setText(dump != null ? dump.getCity() : "");
        loadCountry.setText(dump != null ? dump.getCountry() : "");
        loadAddressNrOriginCode = dump != null ? "D" : "";
    }

    private void setUnloadCustomer(CustomerModel customer) {
        unloadNr.setText(customer != null ? String.valueOf(customer.getNr()) : "");
        unloadName.setText(customer != null ? customer.getName() : "");
        unloadName2.setText(customer != null ? customer.getName2() : "");
        unloadStreet.setText(customer != null ? customer.getStreet() : "");
        unloadZip.setText(customer != null ? customer.getZip() : "");
        unloadCity.setText(customer != null ? customer.getCity() : "");
        unloadCountry.setText(customer != null ? customer.getCountry() : "");
        unloadAddressNrOriginCode = customer != null ? "K" : "";
    }

    private void setUnloadConstructionArea(ConstructionAreaModel constructionArea) {
        unloadNr.setText(constructionArea != null ? String.valueOf(constructionArea.getServerId()) : "");
        unloadName.setText(constructionArea != null ? constructionArea.getName() : "");
        unloadName2.setText("");
        unloadStreet.setText(constructionArea != null ? constructionArea.getStreet() : "");
        unloadZip.setText(constructionArea != null ? constructionArea.getZip() : "");
        unloadCity.setText(constructionArea != null ? constructionArea.getCity() : "");
        unloadCountry.setText(constructionArea != null ? constructionArea.getCountry() : "");
        unloadAddressNrOriginCode = constructionArea != null ? "B" : "";
    }

    private void setUnloadDump(DumpModel dump) {
        unloadNr.setText(dump != null ? String.valueOf(dump.getNr()) : "");
        unloadName.setText(dump != null ? dump.getName1() : "");
        unloadName2.setText(dump != null ? dump.getName2() : "");
        unloadStreet.setText(dump != null ? dump.getStreet() : "");
        unloadZip.setText(dump != null ? dump.getZip() : "");
        unloadCity.setText(dump != null ? dump.getCity() : "");
        unloadCountry.setText(dump != null ? dump.getCountry() : "");
        unloadAddressNrOriginCode = dump != null ? "D" : "";
    }

    private void setDump(DumpModel dump) {
        this.dump = dump;
        dumpNr.setText(dump != null ? String.valueOf(dump.getNr()) : "");
        dumpName.setText(dump != null ? dump.getName1() : "");
    }

    private void setMaterialType(MaterialTypeModel materialType) {
        this.materialType = materialType;
        materialTypeNr.setText(materialType != null ? String.valueOf(materialType.getNr()) : "");
        materialTypeName.setText(materialType != null ? materialType.getDescription() : "");
    }

    /**
     * loadNr stays disabled in both modes, because it is only ever filled from a picked record. In
     * read-only mode the hints are blanked and the search icon is hidden.
     */
    private void setLoadEditable(boolean editable) {
        loadSearch.setVisibility(editable ? View.VISIBLE : View.GONE);
        loadNr.setEnabled(false);
        loadName.setEnabled(editable);
        loadName2.setEnabled(editable);
        loadStreet.setEnabled(editable);
        loadZip.setEnabled(editable);
        loadCity.setEnabled(editable);
        loadCountry.setEnabled(editable);
        loadNr.setHint(editable ? getString(R.string.nr) : "");
        loadName.setHint(editable ? getString(R.string.name) : "");
        loadName2.setHint(editable ? getString(R.string.addition_to_address) : "");
        loadStreet.setHint(editable ? getString(R.string.street) : "");
        loadZip.setHint(editable ? getString(R.string.zip) : "");
        loadCity.setHint(editable ? getString(R.string.city) : "");
        loadCountry.setHint(editable ? getString(R.string.country) : "");
    }

    private void setUnloadEditable(boolean editable) {
        unloadSearch.setVisibility(editable ? View.VISIBLE : View.GONE);
        unloadNr.setEnabled(false);
        unloadName.setEnabled(editable);
        unloadName2.setEnabled(editable);
        unloadStreet.setEnabled(editable);
        unloadZip.setEnabled(editable);
        unloadCity.setEnabled(editable);
        unloadCountry.setEnabled(editable);
        unloadNr.setHint(editable ? getString(R.string.nr) : "");
        unloadName.setHint(editable ? getString(R.string.name) : "");
        unloadName2.setHint(editable ? getString(R.string.addition_to_address) : "");
        unloadStreet.setHint(editable ? getString(R.string.street) : "");
        unloadZip.setHint(editable ? getString(R.string.zip) : "");
        unloadCity.setHint(editable ? getString(R.string.city) : "");
        unloadCountry.setHint(editable ? getString(R.string.country) : "");
    }

    /**
     * Only the ORDER_* origins copy an address. For a free-choice origin, the fields the user
     * typed or picked are left as they are.
     */
    private void fillAddressToLoadView() {
        if ((AddressOrigin) loadSpinner.getSelectedItem() == AddressOrigin.ORDER_CUSTOMER) {
            fillCustomerToLoadAddress(customer);
        }
        if ((AddressOrigin) loadSpinner.getSelectedItem() == AddressOrigin.ORDER_CONSTRUCTIONAREA) {
            fillConstructionAreaToLoadAddress(constructionArea);
        }
        if ((AddressOrigin) loadSpinner.getSelectedItem() == AddressOrigin.ORDER_DUMP) {
            fillDumpToLoadAddress(dump);
        }
    }

    private void fillAddressToUnloadView() {
        if ((AddressOrigin) unloadSpinner.getSelectedItem() == AddressOrigin.ORDER_CUSTOMER) {
            fillCustomerToUnloadAddress(customer);
        }
        if ((AddressOrigin) unloadSpinner.getSelectedItem() == AddressOrigin.ORDER_CONSTRUCTIONAREA) {
            fillConstructionAreaToUnloadAddress(constructionArea);
        }
        if ((AddressOrigin) unloadSpinner.getSelectedItem() == AddressOrigin.ORDER_DUMP) {
            fillDumpToUnloadAddress(dump);
        }
    }

    /**
     * The code is set to "K" even when the order has no customer yet, and the fields are then
     * empty. The construction area and dump fill methods do the same with "B" and "D".
     */
    private void fillCustomerToLoadAddress(CustomerModel customer) {
        loadNr.setText(customer != null ? String.valueOf(customer.getNr()) : "");
        loadName.setText(customer != null ? customer.getName() : "");
        loadName2.setText(customer != null ? customer.getName2() : "");
        loadStreet.setText(customer != null ? customer.getStreet() : "");
        loadZip.setText(customer != null ? customer.getZip() : "");
        loadCity.setText(customer != null ? customer.getCity() : "");
        loadCountry.setText(customer != null ? customer.getCountry() : "");
        loadAddressNrOriginCode = "K";
    }

    private void fillConstructionAreaToLoadAddress(ConstructionAreaModel constructionArea) {
        loadNr.setText(constructionArea != null ? String.valueOf(constructionArea.getServerId()) : "");
        loadName.setText(constructionArea != null ? constructionArea.getName() : "");
        loadName2.setText("");
        loadStreet.setText(constructionArea != null ? constructionArea.getStreet() : "");
        loadZip.setText(constructionArea != null ? constructionArea.getZip() : "");
        loadCity.setText(constructionArea != null ? constructionArea.getCity() : "");
        loadCountry.setText(constructionArea != null ? constructionArea.getCountry() : "");
        loadAddressNrOriginCode = "B";
    }

    private void fillDumpToLoadAddress(DumpModel dump) {
        loadNr.setText(dump != null ? String.valueOf(dump.getNr()) : "");
        loadName.setText(dump != null ? dump.getName1() : "");
        loadName2.setText(dump != null ? dump.getName2() : "");
        loadStreet.setText(dump != null ? dump.getStreet() : "");
        loadZip.setText(dump != null ? dump.getZip() : "");
        loadCity.setText(dump != null ? dump.getCity() : "");
        loadCountry.setText(dump != null ? dump.getCountry() : "");
        loadAddressNrOriginCode = "D";
    }

    private void fillCustomerToUnloadAddress(CustomerModel customer) {
        unloadNr.setText(customer != null ? String.valueOf(customer.getNr()) : "");
        unloadName.setText(customer != null ? customer.getName() : "");
        unloadName2.setText(customer != null ? customer.getName2() : "");
        unloadStreet.setText(customer != null ? customer.getStreet() : "");
        unloadZip.setText(customer != null ? customer.getZip() : "");
        unloadCity.setText(customer != null ? customer.getCity() : "");
        unloadCountry.setText(customer != null ? customer.getCountry() : "");
        unloadAddressNrOriginCode = "K";
    }

    private void fillConstructionAreaToUnloadAddress(ConstructionAreaModel constructionArea) {
        unloadNr.setText(constructionArea != null ? String.valueOf(constructionArea.getServerId()) : "");
        unloadName.setText(constructionArea != null ? constructionArea.getName() : "");
        unloadName2.setText("");
        unloadStreet.setText(constructionArea != null ? constructionArea.getStreet() : "");
        unloadZip.setText(constructionArea != null ? constructionArea.getZip() : "");
        unloadCity.setText(constructionArea != null ? constructionArea.getCity() : "");
        unloadCountry.setText(constructionArea != null ? constructionArea.getCountry() : "");
        unloadAddressNrOriginCode = "B";
    }

    private void fillDumpToUnloadAddress(DumpModel dump) {
        unloadNr.setText(dump != null ? String.valueOf(dump.getNr()) : "");
        unloadName.setText(dump != null ? dump.getName1() : "");
        unloadName2.setText(dump != null ? dump.getName2() : "");
        unloadStreet.setText(dump != null ? dump.getStreet() : "");
        unloadZip.setText(dump != null ? dump.getZip() : "");
        unloadCity.setText(dump != null ? dump.getCity() : "");
        unloadCountry.setText(dump != null ? dump.getCountry() : "");
        unloadAddressNrOriginCode = "D";
    }

    /**
     * Builds the choices in a fixed order: order customer, order construction area, order dump,
     * then free customer, construction area and dump. The customer entries are always present.
     * Construction area entries need a variant with construction area, and dump entries need dump
     * material. Example: no variant gives 2 entries; a variant with both flags gives 6.
     */
    private List<AddressOrigin> getAddressOrigins() {
        List<AddressOrigin> addressOrigins = new ArrayList<>();
        addressOrigins.add(AddressOrigin.ORDER_CUSTOMER);
        if (orderVariant != null && orderVariant.isWithConstructionArea()) {
            addressOrigins.add(AddressOrigin.ORDER_CONSTRUCTIONAREA);
        }
        if (orderVariant != null && orderVariant.isWithDumpMaterial()) {
            addressOrigins.add(AddressOrigin.ORDER_DUMP);
        }
        addressOrigins.add(AddressOrigin.ARBITRARY_CUSTOMER);
        if (orderVariant != null && orderVariant.isWithConstructionArea()) {
            addressOrigins.add(AddressOrigin.ARBITRARY_CONSTRUCTIONAREA);
        }
        if (orderVariant != null && orderVariant.isWithDumpMaterial()) {
            addressOrigins.add(AddressOrigin.ARBITRARY_DUMP);
        }
        return addressOrigins;
    }

    /**
     * Only the six address text fields are watched, not loadNr. Clearing loadNr inside the watcher
     * therefore does not fire the watcher again.
     */
    private void setLoadTextWatcher() {
        loadName.addTextChangedListener(loadTextWatcher);
        loadName2.addTextChangedListener(loadTextWatcher);
        loadStreet.addTextChangedListener(loadTextWatcher);
        loadZip.addTextChangedListener(loadTextWatcher);
        loadCity.addTextChangedListener(loadTextWatcher);
        loadCountry.addTextChangedListener(loadTextWatcher);
    }

    private void removeLoadTextWatcher() {
        loadName.removeTextChangedListener(loadTextWatcher);
        loadName2.removeTextChangedListener(loadTextWatcher);
        loadStreet.removeTextChangedListener(loadTextWatcher);
        loadZip.removeTextChangedListener(loadTextWatcher);
        loadCity.removeTextChangedListener(loadTextWatcher);
        loadCountry.removeTextChangedListener(loadTextWatcher);
    }

    private void setUnloadTextWatcher() {
        unloadName.addTextChangedListener(unloadTextWatcher);
        unloadName2.addTextChangedListener(unloadTextWatcher);
        unloadStreet.addTextChangedListener(unloadTextWatcher);
        unloadZip.addTextChangedListener(unloadTextWatcher);
        unloadCity.addTextChangedListener(unloadTextWatcher);
        unloadCountry.addTextChangedListener(unloadTextWatcher);
    }

    private void removeUnloadTextWatcher() {
        unloadName.removeTextChangedListener(unloadTextWatcher);
        unloadName2.removeTextChangedListener(unloadTextWatcher);
        unloadStreet.removeTextChangedListener(unloadTextWatcher);
        unloadZip.removeTextChangedListener(unloadTextWatcher);
        unloadCity.removeTextChangedListener(unloadTextWatcher);
        unloadCountry.removeTextChangedListener(unloadTextWatcher);
    }

    /**
     * Free-choice origins make the fields editable and attach the watcher, detaching it first so
     * it is never registered twice on a field. The search icon changes with the kind of record.
     * ORDER_* origins detach the watcher, lock the fields and copy the order's own record.
     * Switching to a free choice keeps the current text until the user edits or searches.
     */
    private class LoadSpinnerItemSelectionChanged implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AddressOrigin addressOriginLoad = (AddressOrigin) parent.getSelectedItem();
            switch (addressOriginLoad) {
                case ARBITRARY_CUSTOMER:
                    removeLoadTextWatcher();
                    setLoadTextWatcher();
                    setLoadEditable(true);
                    loadSearch.setImageResource(R.drawable.ic_customer);
                    break;
                case ARBITRARY_CONSTRUCTIONAREA:
                    removeLoadTextWatcher();
                    setLoadTextWatcher();
                    setLoadEditable(true);
                    loadSearch.setImageResource(R.drawable.ic_construction);
                    break;
                case ARBITRARY_DUMP:
                    removeLoadTextWatcher();
                    setLoadTextWatcher();
                    setLoadEditable(true);
                    loadSearch.setImageResource(R.drawable.ic_dump);
                    break;
                case ORDER_CUSTOMER:
                    removeLoadTextWatcher();
                    setLoadEditable(false);
                    fillCustomerToLoadAddress(customer);
                    break;
                case ORDER_CONSTRUCTIONAREA:
                    removeLoadTextWatcher();
                    setLoadEditable(false);
                    fillConstructionAreaToLoadAddress(constructionArea);
                    break;
                case ORDER_DUMP:
                    removeLoadTextWatcher();
                    setLoadEditable(false);
                    fillDumpToLoadAddress(dump);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class UnloadSpinnerItemSelectionChanged implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AddressOrigin addressOriginUnload = (AddressOrigin) parent.getSelectedItem();
            switch (addressOriginUnload) {
                case ARBITRARY_CUSTOMER:
                    removeUnloadTextWatcher();
                    setUnloadTextWatcher();
                    setUnloadEditable(true);
                    unloadSearch.setImageResource(R.drawable.ic_customer);
                    break;
                case ARBITRARY_CONSTRUCTIONAREA:
                    removeUnloadTextWatcher();
                    setUnloadTextWatcher();
                    setUnloadEditable(true);
                    unloadSearch.setImageResource(R.drawable.ic_construction);
                    break;
                case ARBITRARY_DUMP:
                    removeUnloadTextWatcher();
                    setUnloadTextWatcher();
                    setUnloadEditable(true);
                    unloadSearch.setImageResource(R.drawable.ic_dump);
                    break;
                case ORDER_CUSTOMER:
                    removeUnloadTextWatcher();
                    setUnloadEditable(false);
                    fillCustomerToUnloadAddress(customer);
                    break;
                case ORDER_CONSTRUCTIONAREA:
                    removeUnloadTextWatcher();
                    setUnloadEditable(false);
                    fillConstructionAreaToUnloadAddress(constructionArea);
                    break;
                case ORDER_DUMP:
                    removeUnloadTextWatcher();
                    setUnloadEditable(false);
                    fillDumpToUnloadAddress(dump);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class LoadTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to an address field means the address no longer matches a picked record, so
            // the number and origin code are cleared. Watchers are detached around programmatic
            // fills so those fills do not trigger this.
            loadNr.setText("");
            loadAddressNrOriginCode = "";
        }
    }

    private class UnloadTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            unloadNr.setText("");
            unloadAddressNrOriginCode = "";
        }
    }

    /**
     * The picker's month and Calendar.MONTH both count from 0, so the values are passed through
     * unchanged. Fields that are not set keep the current time.
     */
    DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.YEAR, year);
            newCalendar.set(Calendar.MONTH, month);
            newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDate(date, newCalendar);
        }
    };
    TimePickerDialog.OnTimeSetListener timeFromCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Only hour and minute matter, because setTime formats just "HH:mm". Example: hour 7
            // and minute 5 give "07:05".
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.HOUR_OF_DAY, hour);
            newCalendar.set(Calendar.MINUTE, minute);
            setTime(timeFrom, newCalendar);
        }
    };
    TimePickerDialog.OnTimeSetListener timeToCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.HOUR_OF_DAY, hour);
            newCalendar.set(Calendar.MINUTE, minute);
            setTime(timeTo, newCalendar);
        }
    };

    private DatePickerDialog getDatePickerDialog(Calendar calendar, DatePickerDialog.OnDateSetListener callback) {
        return new DatePickerDialog(this,
                callback,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The final true makes the picker use the 24-hour clock, which matches the "HH:mm" pattern of
     * setTime.
     */
    private TimePickerDialog getTimePickerDialog(Calendar calendar, TimePickerDialog.OnTimeSetListener callback) {
        return new TimePickerDialog(this,
                callback,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
    }

    private void setDate(EditText editText, Calendar calendar) {
        // Writes the date as "dd.MM.yyyy". inputsValid and save() parse this text back through
        // Helper, so the pattern must match what Helper expects.
        editText.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(calendar.getTime()));
    }

    private void setTime(EditText editText, Calendar calendar) {
        editText.setText(new SimpleDateFormat("HH:mm", Locale.GERMAN).format(calendar.getTime()));
    }

    // ---------------
    // - TOOLBAR - Beginn
    // ---------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_add_optionsmenu, menu);
        // ISS_KANAL hides the list entry of the menu; the save entry stays.
        if (Settings.getProject(this) == Project.ISS_KANAL) {
            MenuItem list = menu.findItem(R.id.order_add_optionsmenu_list);
            list.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_add_optionsmenu_save:
                saveClicked();
                break;
            case R.id.order_add_optionsmenu_list:
                launchOrdersHeaderActivity();
                break;
        }
        return true;
    }

    /**
     * Asks before leaving only once an order variant is chosen. Before that, the form has nothing
     * worth keeping, and back closes it at once.
     */
    @Override
    public void onBackPressed() {
        if (orderVariant != null) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    // ---------------
    // - TOOLBAR - Ende
    // ---------------

    private void saveClicked() {
        // After validation passes, a missing vehicle (when the vehicle section is shown) or a
        // missing person (outside vehicle mode) is only added as a warning line to the
        // confirmation. Saving stays possible; save() stores 0 for either.
        if (inputsValid()) {
            String saveMessage = getString(R.string.do_you_want_to_save_processing);
            if (isVehicleVisible() && vehicle == null) {
                saveMessage = saveMessage + "\n\n - " + getString(R.string.no_vehicle_selected);
            }
            if (!isWithVehicle() && person == null) {
                saveMessage = saveMessage + "\n\n - " + getString(R.string.no_person_selected);
            }
            new StandardDialog(this)
                    .setTopColorRes(R.color.dornevik_green)
                    .setIcon(R.drawable.ic_save_white)
                    .setTitle(R.string.save)
                    .setMessage(saveMessage)
                    .setPositiveButton(R.string.yes, view -> {
                        save();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, so only one error dialog appears. A
     * missing mandator is checked only when mandators are enabled. The skip rule requires at least
     * one skip for variants that use skips.
     */
    private boolean inputsValid() {
        String title = null;
        String errorMessage = null;

        if (Settings.isWithMandator(this) && mandator == null) {
            title = getString(R.string.mandator_is_missing);
            errorMessage = getString(R.string.please_enter_a_mandator) + ".";
        } else if (orderVariant == null) {
            title = getString(R.string.order_variant_is_missing);
            errorMessage = getString(R.string.please_enter_an_ordertype) + ".";
        } else if (customer == null) {
            title = getString(R.string.customer_is_missing);
            errorMessage = getString(R.string.please_enter_a_customer) + ".";
        } else if (Helper.getCalFromDateString(date.getText().toString(), TimeZone.getDefault()) == null) {
            title = getString(R.string.date_is_missing);
            errorMessage = getString(R.string.please_enter_a_date) + ".";
        } else if (Objects.requireNonNull(Helper.getCalFromTimeString(timeFrom.getText().toString(), TimeZone.getDefault())).getTimeInMillis() > Objects.requireNonNull(Helper.getCalFromTimeString(timeTo.getText().toString(), TimeZone.getDefault())).getTimeInMillis()) {
            title = getString(R.string.time_invalid);
            errorMessage = getString(R.string.from_time_can_not_be_greater_than_to_date);
        } else if (orderVariant != null && orderVariant.isWithSkips() && orderSkips.isEmpty()) {
            title = getString(R.string.error);
            errorMessage = getString(R.string.skip_order_must_have_at_least_one_skip);
        }
        if (title == null && errorMessage == null) {
            return true;
        }
        showErrorDialog(title, errorMessage);
        return false;
    }

    private void showErrorDialog(String title, String errorMessage) {
        new InfoDialog(this)
                .setTopColorRes(R.color.dornevik_red)
                .setIcon(R.drawable.ic_error_outline_white)
                .setTitle(title == null ? getString(R.string.error) : title)
                .setMessage(errorMessage == null ? "" : errorMessage)
                .show();
    }

    private void showCancelDialog() {
        new StandardDialog(this)
                .setTopColorRes(R.color.dornevik_green)
                .setIcon(R.drawable.ic_cancel_white)
                .setTitle(R.string.cancel)
                .setMessage(R.string.do_you_want_to_cancel_processing)
                .setPositiveButton(R.string.yes, view -> super.onBackPressed())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Relies on inputsValid having passed, since orderVariant and customer are read without null
     * checks. Other missing selections are stored as 0, and load/unload values are taken as
     * displayed together with their origin codes.
     */
    private void save() {
        OrderAddModel order = new OrderAddModel();
        order.setMandatorNr(mandator != null ? mandator.getNr() : 0);
        order.setOrderVariantNr(orderVariant.getNumber());
        order.setVehicleNr(vehicle == null ? 0 : vehicle.getNr());
        order.setTrailerNr(trailer == null ? 0 : trailer.getNr());
        order.setPersonNr(person == null ? 0 : person.getNr());
        // The order date is stored at 00:00 of the chosen day; the from/to times are stored
        // separately.
        Calendar orderDate = Helper.getCalFromDateTimeString(date.getText().toString(), "00:00");
        order.setDate(Objects.requireNonNull(orderDate).getTimeInMillis());
        Calendar orderTimeFrom = Helper.getCalFromTimeString(timeFrom.getText().toString(), TimeZone.getDefault());
        order.setTimeFrom(Objects.requireNonNull(orderTimeFrom).getTimeInMillis());
        Calendar orderTimeTo = Helper.getCalFromTimeString(timeTo.getText().toString(), TimeZone.getDefault());
        order.setTimeTo(Objects.requireNonNull(orderTimeTo).getTimeInMillis());
        order.setContactName(contactName.getText().toString());
        order.setContactPhone(contactPhone.getText().toString());
        order.setNote(note.getText().toString());
        order.setSendToDevice(sendToDevice.isChecked());
        order.setProMobileCard(proMobile.isChecked());
        order.setCustomerNr(customer.getNr());
        order.setConstructionAreaId(constructionArea != null ? constructionArea.getServerId() : 0);
        order.setLoadAddressOrigin((AddressOrigin) loadSpinner.getSelectedItem());
        order.setLoadNr(Helper.parseInt(loadNr.getText().toString()));
        order.setLoadName(loadName.getText().toString());
        order.setLoadName2(loadName2.getText().toString());
        order.setLoadStreet(loadStreet.getText().toString());
        order.setLoadZip(loadZip.getText().toString());
        order.setLoadCity(loadCity.getText().toString());
        order.setLoadCountry(loadCountry.getText().toString());
        order.setLoadAddressNrOriginCode(loadAddressNrOriginCode);
        order.setUnloadAddressOrigin((AddressOrigin) unloadSpinner.getSelectedItem());
        order.setUnloadNr(Helper.parseInt(unloadNr.getText().toString()));
        order.setUnloadName(unloadName.getText().toString());
        order.setUnloadName2(unloadName2.getText().toString());
        order.setUnloadStreet(unloadStreet.getText().toString());
        order.setUnloadZip(unloadZip.getText().toString());
        order.setUnloadCity(unloadCity.getText().toString());
        order.setUnloadCountry(unloadCountry.getText().toString());
        order.setUnloadAddressNrOriginCode(unloadAddressNrOriginCode);
        order.setDumpNr(dump != null ? dump.getNr() : 0);
        order.setMaterialTypeNr(materialType != null ? materialType.getNr() : 0);
        order.setOrderEfforts(this.orderEfforts);
        order.setOrderSkips(this.orderSkips);
        // After the local insert the form is reset through initValues and setVisibility, so the
        // screen stays open for the next order.
        new OrderAddTable(this).insert(order);
        Helper.showToast(this, R.string.order_saved);
        initValues();
        setVisibility();
    }

    // ---------------
    // - HTTP
    // ---------------

    private void sendHttpOrderRequest(int orderNr) {
        // Shows the progress overlay before the request. OrderCallback hides it again on failure
        // or after a response.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonOrderAdd(this).getRequestUrl(orderNr), new OrderCallback(), this);
    }

    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }

    /**
     * The OkHttp callbacks run off the UI thread. Every view change goes through runOnUiThread,
     * including initValues(order).
     */
    private class OrderCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException exception) {
            XLog.e(OrderAddActivity.this, LogType.JSON, exception);
            runOnUiThread(() -> {
                Helper.showToast(OrderAddActivity.this, R.string.order_not_found);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The body is parsed as a JSON object and turned into an OrderAddModel by
                // JsonOrderAdd. A JSONException shows its message as a toast instead of filling
                // the form.
                String responseData = Objects.requireNonNull(response.body()).string();
                JSONObject jsonObject = new JSONObject(responseData);
                JsonOrderAdd jsonOrder = new JsonOrderAdd(OrderAddActivity.this);
                OrderAddModel order = jsonOrder.handleResponseObject(jsonObject);
                order.setSendToDevice(true); // Standard: Auftrag soll wieder auf das Device
                runOnUiThread(() -> {
                    initValues(order);
                });
            } catch (JSONException exception1) {
                XLog.e(OrderAddActivity.this, LogType.JSON, exception1);
                runOnUiThread(() -> {
                    Helper.showToast(OrderAddActivity.this, Helper.getExceptionString(exception1));
                });
            }
            // Runs after both the success path and the JSONException path, so the overlay is
            // removed either way.
            runOnUiThread(() -> {
                setProgressBarVisibility(View.GONE);
            });
        }
    }
}
