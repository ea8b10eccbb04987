/*
 * Lets the user view and edit one ride of an order: the picked effort, quantity, note, delivery
 * note number, charging choice, five lists of time entries and a signature image. onCreate loads
 * the ride named by the rideId extra, then binds views, adapters, listeners, stored values, the
 * quantity filter and project-based visibility, in that order. Time entries are edited in a
 * separate activity and reloaded here on resume or when an OrderTimesChangedEvent arrives. The
 * save item in the options menu writes the form back into the ride and marks it unsent. For some
 * projects it also recomputes each effort's quantity as the sum of its rides, and then closes the
 * activity.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderTimesArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderTimesChangedEvent;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.OrderEfforts;
import ch.dornevik.xmobile.module.order.enums.Charging;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderRideActivity extends AppCompatActivity implements View.OnClickListener, ActivityResultCallback<ActivityResult> {

    /**
     * Sent as the req extra when picking an effort; onActivityResult dispatches on the req value
     * found in the returned data, so the picker must hand it back.
     */
    public static final int REQUEST_CODE_PICK_ORDER_EFFORT = 1;
    /**
     * Ride being edited, loaded once in setRide; most methods dereference it, so nothing after
     * setRide may run when it is null.
     */
    private OrderRideModel ride;
    private Toolbar toolbar;
    private LinearLayout orderEffortWrapper;
    private EditText orderEffortNr, orderEffortTitle;
    private ImageView orderEffortErase;
    private TextView quantityLabel;
    private EditText quantity;
    private EditText note;
    private EditText deliverynoteNr;
    private RelativeLayout chargingWrapper;
    private CheckBox chargingCustomer, chargingZkt;
    private TextView labelChargingZkt;
    private LinearLayout loadTimesWrapper, unloadTimesWrapper, waittimesWrapper, pauseTimesWrapper, craneTimesWrapper;
    private ListView loadTimesList, unloadTimesList, waitTimesList, pauseTimesList, craneTimesList;
    private ImageView waitTimesAdd, pauseTimesAdd, craneTimesAdd;
    private OrderTimesArrayAdapter loadTimesAdapter, unloadTimesAdapter, waitTimesAdapter, pauseTimesAdapter, craneTimesAdapter;
    private List<OrderTimesModel> loadTimes, unloadTimes, waitTimes, pauseTimes, craneTimes;
    private LinearLayout signatureWrapper;
    private ImageView signatureImage;
    private Button launchSignature;
    /**
     * Effort currently picked in the form; null means none, which save stores as server id 0.
     */
    private OrderEffortModel orderEffort;
    /**
     * Registered in initCallback and used by launchOrderEffortsActivity to open the effort picker.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_ride);
        refViews();
        initToolbar();
        // On a missing ride, setRide calls finish() and the early return leaves views unbound;
        // because finish() was called in onCreate, the system skips onStart and onResume, so
        // refreshAdapters never touches the null lists.
        setRide();
        if (ride == null) {
            return;
        }
        setActivityTitle();
        setListAdapters();
        // Listeners are attached before fillValuesToView, so checking a charging box there already
        // clears the other box through CheckBoxStateChanged.
        setListeners();
        fillValuesToView();
        setInputFilters();
        setVisibility();
        // registerForActivityResult must run before the activity reaches STARTED, which is why it
        // happens here in onCreate.
        initCallback();
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_ride_toolbar);
        orderEffortWrapper = findViewById(R.id.order_ride_effort_wrapper);
        chargingWrapper = findViewById(R.id.order_ride_charging_wrapper);
        orderEffortNr = findViewById(R.id.order_ride_effort_nr);
        orderEffortTitle = findViewById(R.id.order_ride_effort_title);
        orderEffortErase = findViewById(R.id.order_ride_effort_erase);
        quantityLabel = findViewById(R.id.order_ride_quantity_label);
        quantity = findViewById(R.id.order_ride_quantity);
        note = findViewById(R.id.order_ride_note);
        deliverynoteNr = findViewById(R.id.order_ride_deliverynotenr);
        labelChargingZkt = findViewById(R.id.order_ride_charging_label_zkt);
        chargingCustomer = findViewById(R.id.order_ride_charging_customer);
        chargingZkt = findViewById(R.id.order_ride_charging_zkt);
        loadTimesWrapper = findViewById(R.id.order_ride_loadtimes_wrapper);
        loadTimesList = findViewById(R.id.order_ride_loadtimes_list);
        unloadTimesWrapper = findViewById(R.id.order_ride_unloadtimes_wrapper);
        unloadTimesList = findViewById(R.id.order_ride_unloadtimes_list);
        waittimesWrapper = findViewById(R.id.order_ride_waittimes_wrapper);
        waitTimesList = findViewById(R.id.order_ride_waittimes_list);
        waitTimesAdd = findViewById(R.id.order_ride_waittimes_add);
        pauseTimesWrapper = findViewById(R.id.order_ride_pausetimes_wrapper);
        pauseTimesList = findViewById(R.id.order_detail_ride_pausetimes_list);
        pauseTimesAdd = findViewById(R.id.order_ride_pausetimes_add);
        craneTimesWrapper = findViewById(R.id.order_ride_cranetimes_wrapper);
        craneTimesList = findViewById(R.id.order_ride_cranetimes_list);
        craneTimesAdd = findViewById(R.id.order_ride_cranetimes_add);
        signatureWrapper = findViewById(R.id.order_ride_signature_wrapper);
        signatureImage = findViewById(R.id.order_ride_signature_image);
        launchSignature = findViewById(R.id.order_ride_signature_show);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initCallback() {
        //Instantiate a new ActivityResultLauncher by registering the callback
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from the times editor or the signature screen, since either may
        // have changed stored data.
        refreshAdapters();
        setValuesSignature();
    }

    /**
     * Each list gets its own adapter over the list object loaded here; refreshAdapters later
     * refills these same objects instead of replacing them.
     */
    private void setListAdapters() {
        loadTimes = getLoadTimes();
        loadTimesAdapter = new OrderTimesArrayAdapter(this, loadTimes);
        loadTimesList.setAdapter(loadTimesAdapter);
        setListViewHeight(loadTimesList, loadTimesAdapter);
        unloadTimes = getUnloadTimes();
        unloadTimesAdapter = new OrderTimesArrayAdapter(this, unloadTimes);
        unloadTimesList.setAdapter(unloadTimesAdapter);
        setListViewHeight(unloadTimesList, unloadTimesAdapter);
        waitTimes = getWaitTimes();
        waitTimesAdapter = new OrderTimesArrayAdapter(this, waitTimes);
        waitTimesList.setAdapter(waitTimesAdapter);
        setListViewHeight(waitTimesList, waitTimesAdapter);
        pauseTimes = getPauseTimes();
        pauseTimesAdapter = new OrderTimesArrayAdapter(this, pauseTimes);
        pauseTimesList.setAdapter(pauseTimesAdapter);
        setListViewHeight(pauseTimesList, pauseTimesAdapter);
        craneTimes = getCraneTimes();
        craneTimesAdapter = new OrderTimesArrayAdapter(this, craneTimes);
        craneTimesList.setAdapter(craneTimesAdapter);
        setListViewHeight(craneTimesList, craneTimesAdapter);
    }

    private void refreshAdapters() {
        // clear plus addAll keeps the list instance the adapter was built with, so
        // notifyDataSetChanged shows the new rows; assigning a new list would leave the adapter on
        // the old one.
        loadTimes.clear();
        loadTimes.addAll(getLoadTimes());
        loadTimesAdapter.notifyDataSetChanged();
        setListViewHeight(loadTimesList, loadTimesAdapter);
        unloadTimes.clear();
        unloadTimes.addAll(getUnloadTimes());
        unloadTimesAdapter.notifyDataSetChanged();
        setListViewHeight(unloadTimesList, unloadTimesAdapter);
        waitTimes.clear();
        waitTimes.addAll(getWaitTimes());
        waitTimesAdapter.notifyDataSetChanged();
        setListViewHeight(waitTimesList, waitTimesAdapter);
        pauseTimes.clear();
        pauseTimes.addAll(getPauseTimes());
        pauseTimesAdapter.notifyDataSetChanged();
        setListViewHeight(pauseTimesList, pauseTimesAdapter);
        craneTimes.clear();
        craneTimes.addAll(getCraneTimes());
        craneTimesAdapter.notifyDataSetChanged();
        setListViewHeight(craneTimesList, craneTimesAdapter);
    }

    /*
    if this activity was called by user and not by an auto mechanism.
    On true efforts will be sent to server.
    */
    private boolean isActivityCalledManually() {
        return getIntent().getBooleanExtra("isActivityCalledManually", false);
    }

    /*
    times can be edited only if order is not already finished.
    */
    private boolean isTimesEditable() {
        // Only the project checked here blocks editing, and only when the order's detail state is
        // one of the two finished states; the toast is shown as a side effect of the check.
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER) {
            OrderModel order = new OrderTable(this).get(ride.getOrderNr());
            if (order != null && (order.getDetailState() == DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT || order.getDetailState() == DetailState.ABGESCHLOSSEN)) {
                Helper.showToast(this, R.string.order_already_finished);
                return false;
            }
        }
        return true;
    }

    private List<OrderTimesModel> getLoadTimes() {
        // Each getter queries the times table by order number, time type and ride number, so
        // entries of other rides of the same order are excluded.
        return new OrderTimesTable(this).getAllFromOrder(ride.getOrderNr(), TimeTypeOrder.LOADTIME, ride.getNr());
    }

    private List<OrderTimesModel> getUnloadTimes() {
        return new OrderTimesTable(this).getAllFromOrder(ride.getOrderNr(), TimeTypeOrder.UNLOADTIME, ride.getNr());
    }

    private List<OrderTimesModel> getWaitTimes() {
        return new OrderTimesTable(this).getAllFromOrder(ride.getOrderNr(), TimeTypeOrder.WAITTIME, ride.getNr());
    }

    private List<OrderTimesModel> getPauseTimes() {
        return new OrderTimesTable(this).getAllFromOrder(ride.getOrderNr(), TimeTypeOrder.PAUSETIME, ride.getNr());
    }

    private List<OrderTimesModel> getCraneTimes() {
        return new OrderTimesTable(this).getAllFromOrder(ride.getOrderNr(), TimeTypeOrder.CRANETIME, ride.getNr());
    }

    /**
     * Gives a list a fixed height fitting all rows, for lists that sit inside a larger scrolling
     * layout.
     */
    private void setListViewHeight(ListView listView, ArrayAdapter<?> adapter) {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus one divider between each pair: three rows of 40 px with a 2 px divider give
        // 120 + 2*2 = 124. With no rows the max keeps the divider count at zero, so the height is
        // 0; the value is written into the list's existing layout params.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
    }

    private void setRide() {
        // A missing extra gives id 0, which is then looked up like any other id.
        long rideId = getIntent().getLongExtra("rideId", 0L);
        ride = new OrderRideTable(this).get(rideId);
        if (ride == null) {
            Helper.showToast(this, R.string.ride_not_found);
            finish();
        }
    }

    private void setActivityTitle() {
        // The project checked next replaces this ride-number title with the pause-times string.
        setTitle(getString(R.string.ride) + " " + ride.getNr());
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER) {
            setTitle(getString(R.string.pausetimes));
        }
    }

    private void setListeners() {
        orderEffortNr.setOnClickListener(new OnEffortClickedListener());
        orderEffortTitle.setOnClickListener(new OnEffortClickedListener());
        orderEffortErase.setOnClickListener(new OnEffortClickedListener());
        chargingCustomer.setOnCheckedChangeListener(new CheckBoxStateChanged());
        chargingZkt.setOnCheckedChangeListener(new CheckBoxStateChanged());
        loadTimesList.setOnItemClickListener(new OnLoadTimesClicked());
        unloadTimesList.setOnItemClickListener(new OnUnloadTimesClicked());
        waitTimesList.setOnItemClickListener(new OnWaitTimesClicked());
        waitTimesAdd.setOnClickListener(this);
        pauseTimesList.setOnItemClickListener(new OnPauseTimesClicked());
        pauseTimesAdd.setOnClickListener(this);
        craneTimesList.setOnItemClickListener(new OnCraneTimesClicked());
        craneTimesAdd.setOnClickListener(this);
        launchSignature.setOnClickListener(new OnLaunchSignatureClicked());
    }

    /**
     * Opens the effort list in picking mode for this ride's order; the choice comes back through
     * onActivityResult.
     */
    private void launchOrderEffortsActivity() {
        OrderModel order = new OrderTable(this).get(ride.getOrderNr());
        if (order != null) {
            Intent iLaunchEfforts = new Intent(this, OrderEffortsActivity.class);
            iLaunchEfforts.putExtra("orderId", order.getId());
            iLaunchEfforts.putExtra("pickEffort", true);
            iLaunchEfforts.putExtra("req", REQUEST_CODE_PICK_ORDER_EFFORT);
            activityResultLauncher.launch(iLaunchEfforts);
        } else {
            Helper.showToast(this, R.string.order_not_found);
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A null data intent, for example when the picker is left without a choice, is ignored
        // along with any unknown req value.
        Intent data = result.getData();
        int resultCode = result.getResultCode();
        if (data != null) {
            switch (data.getIntExtra("req", 0)) {
                case REQUEST_CODE_PICK_ORDER_EFFORT:
                    handlePickOrderEffortResult(resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only RESULT_OK is handled. The returned id is looked up locally, and an effort without a
     * positive server id is refused and the field cleared, because save stores the server id on
     * the ride.
     */
    private void handlePickOrderEffortResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            long orderEffortId = data.getLongExtra("id", 0L);
            OrderEffortModel orderEffort = new OrderEffortTable(this).get(orderEffortId);
            if (orderEffort != null) {
                if (orderEffort.getIdServer() > 0) {
                    setOrderEffort(orderEffort);
                } else {
                    Helper.showToastLong(this, getString(R.string.effort_cannot_be_delivered_to_server) + ". " + getString(R.string.please_try_again_later) + ".");
                    setOrderEffort(null);
                }
            } else {
                Helper.showToast(this, R.string.effort_not_found);
            }
        }
    }

    /**
     * Also updates the quantity label. An effort with unit "t" yields the quantity string followed
     * by " (t)", while an empty unit leaves the plain quantity string.
     */
    private void setOrderEffort(OrderEffortModel orderEffort) {
        String unitString = "";
        if (orderEffort != null) {
            this.orderEffort = orderEffort;
            orderEffortNr.setText(String.valueOf(orderEffort.getNr()));
            orderEffortTitle.setText(orderEffort.getTitle());
            if (!orderEffort.getUnit().isEmpty()) {
                unitString = " (" + orderEffort.getUnit() + ")";
            }
            setQuantityLabel(getString(R.string.quantity) + unitString);
        } else {
            this.orderEffort = null;
            orderEffortNr.setText("");
            orderEffortTitle.setText("");
            setQuantityLabel(getString(R.string.quantity));
        }
    }

    private void launchSignatureActivity() {
        Intent iLaunchSignature = new Intent(this, OrderRideSignatureActivity.class);
        // The signature activity receives the ride's database id; onResume shows the resulting
        // image afterwards via setValuesSignature.
        iLaunchSignature.putExtra("orderRideId", ride.getId());
        startActivity(iLaunchSignature);
    }

    private void setInputFilters() {
        // Replaces any filters the field had, so the QuantityInputFilter is the only one on
        // quantity.
        quantity.setFilters(new InputFilter[]{new QuantityInputFilter()});
    }

    /**
     * Branches run in order and only hide views, never show them again, so a later project or
     * order-type branch can add to what earlier checks hid.
     */
    private void setVisibility() {
        if (Settings.getProject(this) != Project.ZUERCHER) {
            chargingWrapper.setVisibility(View.GONE);
        }
        if (Settings.getProject(this) != Project.ZIMMERMANN) {
            craneTimesWrapper.setVisibility(View.GONE);
        }
        // Load and unload sections have no add button, so they are hidden when the ride has no
        // entries; wait, pause and crane sections stay visible empty so entries can be added.
        if (getLoadTimes().size() <= 0) {
            loadTimesWrapper.setVisibility(View.GONE);
        }
        if (getUnloadTimes().size() <= 0) {
            unloadTimesWrapper.setVisibility(View.GONE);
        }
        if (!Order.isOrderWithSignature(this)) {
            signatureWrapper.setVisibility(View.GONE);
        }
        if (Settings.getProject(this) == Project.ZIMMERMANN) {
            waittimesWrapper.setVisibility(View.GONE);
            pauseTimesWrapper.setVisibility(View.GONE);
            signatureWrapper.setVisibility(View.GONE);
        }
        if (Settings.getProject(this) == Project.ZUERCHER) {
            orderEffortWrapper.setVisibility(View.GONE);
        }
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER) {
            OrderModel order = new OrderTable(this).get(ride.getOrderNr());
            if (order != null) {
                // Order type codes are compared case-insensitively; "s" hides everything "r" hides
                // and the pause times as well.
                if (order.getType().equalsIgnoreCase("r") || order.getType().equalsIgnoreCase("s")) {
                    chargingWrapper.setVisibility(View.GONE);
                    loadTimesWrapper.setVisibility(View.GONE);
                    unloadTimesWrapper.setVisibility(View.GONE);
                    waittimesWrapper.setVisibility(View.GONE);
                    craneTimesWrapper.setVisibility(View.GONE);
                    signatureWrapper.setVisibility(View.GONE);
                    orderEffortWrapper.setVisibility(View.GONE);
                }
                if (order.getType().equalsIgnoreCase("s")) {
                    pauseTimesWrapper.setVisibility(View.GONE);
                }
                if (order.getType().equalsIgnoreCase("k")) {
                    chargingWrapper.setVisibility(View.GONE);
                    loadTimesWrapper.setVisibility(View.GONE);
                    craneTimesWrapper.setVisibility(View.GONE);
                    signatureWrapper.setVisibility(View.GONE);
                    pauseTimesWrapper.setVisibility(View.GONE);
                    orderEffortWrapper.setVisibility(View.GONE);
                }
            }
        }
    }

    private void fillValuesToView() {
        // First tries the effort matching the ride's stored effort server id through a selection
        // string.
        OrderEffortModel orderEffort = new OrderEffortTable(this).get("leistungsid=" + ride.getOrderEffortServerId());
        // Falls back to any effort of the order only when nothing matched and the ride has no
        // quantity yet.
        if (orderEffort == null && ride.getQuantity() <= 0) {
            orderEffort = new OrderEffortTable(this).get("auftragsnummer=" + ride.getOrderNr());
        }
        setOrderEffort(orderEffort);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER) {
            // Overrides the label just set by setOrderEffort, so any effort unit is not shown for
            // this project.
            setQuantityLabel(getString(R.string.quantity) + " [t]");
        }
        // For this project an empty ride takes the previous ride's quantity: ride 3 with quantity
        // 0 and ride 2 with 12.5 shows 12.5. With no previous ride the field shows the ride's own
        // quantity.
        if (Settings.getProject(this) == Project.ZIMMERMANN && ride.getQuantity() <= 0) {
            OrderRideModel formerRide = new OrderRideTable(this).get(ride.getOrderNr(), ride.getNr() - 1);
            if (formerRide != null) {
                setQuantity(formerRide.getQuantity());
            } else {
                setQuantity(ride.getQuantity());
            }
        } else {
            setQuantity(ride.getQuantity());
        }
        setNote(ride.getNote());
        setDeliverynoteNr(ride.getDeliveryNoteNr());
        //chargings
        setCharging(ride.getCharging());
        if (Settings.getProject(this) == Project.ZUERCHER) {
            OrderModel order = new OrderTable(this).get(ride.getOrderNr());
            if (order != null && order.getMandatorNr() == 2) {
                labelChargingZkt.setText("Beispiel AG");//todo from string
            }
        }
        setValuesSignature();
    }

    /**
     * Runs on create, on resume and on each times-changed event to show the current signature file
     * or hide the image.
     */
    private void setValuesSignature() {
        // Clearing first makes the view load the file again even when the path is unchanged, since
        // ImageView ignores a URI equal to the one it already shows.
        signatureImage.setImageURI(null);
        File bitmapFile = Order.getSignatureRide(this, ride);
        if (bitmapFile.exists()) {
            signatureImage.setImageURI(Uri.fromFile(bitmapFile));
            signatureImage.setVisibility(View.VISIBLE);
        } else {
            signatureImage.setVisibility(View.GONE);
        }
    }

    private void setCharging(Charging charging) {
        // CUSTOMER and ZKT are read from the ride; every other value takes the order's default.
        // Without an order neither box is checked, and save then stores UNDEFINED.
        if (charging == Charging.CUSTOMER) {
            chargingCustomer.setChecked(true);
        } else if (charging == Charging.ZKT) {
            chargingZkt.setChecked(true);
        } else {
            //if no charging for ride set, load charging of customer from order.
            OrderModel order = new OrderTable(this).get(ride.getOrderNr());
            if (order != null) {
                if (order.isChargingOfCustomer()) {
                    chargingCustomer.setChecked(true);
                } else {
                    chargingZkt.setChecked(true);
                }
            }
        }
    }

    /**
     * Handles the three add buttons; each opens the times editor with id 0 for a new entry of that
     * type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_ride_waittimes_add:
                launchTimesEditActivity(TimeTypeOrder.WAITTIME, 0);
                break;
            case R.id.order_ride_pausetimes_add:
                launchTimesEditActivity(TimeTypeOrder.PAUSETIME, 0);
                break;
            case R.id.order_ride_cranetimes_add:
                launchTimesEditActivity(TimeTypeOrder.CRANETIME, 0);
                break;
        }
    }

    /**
     * Each launch is gated by isTimesEditable, which shows its own toast when editing is refused.
     * The editor gets the entry id, the type value, the order number and the ride number, so a new
     * entry is tied to this ride.
     */
    private void launchTimesEditActivity(TimeTypeOrder timeTypeOrder, long id) {
        if (isTimesEditable()) {
            Intent intent = new Intent(this, OrderTimesEditActivity.class);
            intent.putExtra("timesId", id);
            intent.putExtra("timeTypeOrder", timeTypeOrder.getValue());
            intent.putExtra("orderNr", ride.getOrderNr());
            intent.putExtra("rideNr", ride.getNr());
            startActivity(intent);
        }
    }

    /**
     * Without the order nothing is saved, though onOptionsItemSelected still closes the activity
     * afterwards.
     */
    private void save() {
        OrderModel order = new OrderTable(this).get(ride.getOrderNr());
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            return;
        }
        if (orderEffort != null) {
            ride.setOrderEffortServerId(orderEffort.getIdServer());
        } else {
            ride.setOrderEffortServerId(0);
        }
        ride.setQuantity(getQuantity());
        ride.setNote(getNote());
        ride.setDeliveryNoteNr(getDeliverynoteNr());
        // The checkbox listener keeps at most one box checked; with neither checked the ride is
        // stored as UNDEFINED.
        if (chargingCustomer.isChecked()) {
            ride.setCharging(Charging.CUSTOMER);
        } else if (chargingZkt.isChecked()) {
            ride.setCharging(Charging.ZKT);
        } else {
            ride.setCharging(Charging.UNDEFINED);
        }
        // Marks the ride as changed so it is sent again.
        ride.setSentToServer(false);
        new OrderRideTable(this).update(ride);

        if (Settings.getProject(this) != Project.ZUERCHER && Settings.getProject(this) != Project.RUEDI_ZUERCHER) {
            setEffortsQuantityFromRides(order);
        }
        Helper.showToast(this, getString(R.string.ride) + " " + ride.getNr() + " - " + getString(R.string.ride_data_saved));
    }

    /**
     * Each effort of the order gets the summed quantity of the rides pointing at it when that sum
     * is above zero, otherwise it keeps its current quantity; every effort is written back in both
     * cases.
     */
    private void setEffortsQuantityFromRides(OrderModel order) {
        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        for (OrderEffortModel effort : efforts) {
            float quantity = getRidesQuantityFromOrderEffort(order, effort);
            if (quantity > 0) {
                effort.setQuantity(quantity);
            }
            new OrderEffortTable(this).update(effort);
        }
        // Efforts are sent to the server only when the caller set the isActivityCalledManually
        // extra.
        if (isActivityCalledManually()) {
            OrderEfforts.send(this, order);
        }
    }

    /**
     * Sums over all rides of the order, not just this one: rides with quantities 5 and 3.5 on
     * effort server id 7 and one ride on id 9 give 8.5 for effort 7. The local ride variable
     * shadows the field, and the current ride counts with the values save just stored.
     */
    private float getRidesQuantityFromOrderEffort(OrderModel order, OrderEffortModel orderEffort) {
        float quantity = 0;
        List<OrderRideModel> rides = new OrderRideTable(this).getAllFromOrder(order);
        for (OrderRideModel ride : rides) {
            if (ride.getOrderEffortServerId() == orderEffort.getIdServer()) {
                quantity += ride.getQuantity();
            }
        }
        return quantity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_ride_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.order_ride_optionsmenu_save) {
            save();
            finish();
        }
        return true;
    }

    private void setQuantityLabel(String text) {
        quantityLabel.setText(text);
    }

    /**
     * Text the parser rejects, including an empty field, becomes 0, which save stores as the
     * ride's quantity.
     */
    private float getQuantity() {
        try {
            return Helper.parseFloat(quantity.getText().toString());
        } catch (ParseException e) {
            return 0f;
        }
    }

    private void setQuantity(float quantity) {
        this.quantity.setText(String.valueOf(quantity));
    }

    private String getNote() {
        return note.getText().toString();
    }

    private void setNote(String note) {
        this.note.setText(note);
    }

    private String getDeliverynoteNr() {
        return deliverynoteNr.getText().toString();
    }

    private void setDeliverynoteNr(String deliverynoteNr) {
        this.deliverynoteNr.setText(deliverynoteNr);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so edits made while another
        // activity is in front are picked up by onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, where views may be updated, and reloads the same data as
     * onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderTimesChangedEvent event) {
        refreshAdapters();
        setValuesSignature();
    }

    /**
     * Checks the text as it would look after the edit and returns "" to drop the change or null to
     * accept it as typed.
     */
    private static class QuantityInputFilter implements InputFilter {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepts up to six digits with an optional dot and up to two decimals ("123456.78"
            // and "12." pass), an empty field or a lone dot. "1234567" or a comma is refused.
            Pattern pattern = Pattern.compile("[0-9]{0,6}+((\\.[0-9]{0,2})?)||(\\.)?");
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = pattern.matcher(result);
            if (!matcher.matches())
                return "";
            return null;
        }
    }

    private class OnLoadTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderTimesModel orderTimes = (OrderTimesModel) loadTimesList.getItemAtPosition(position);
            if (orderTimes != null) {
                launchTimesEditActivity(TimeTypeOrder.LOADTIME, orderTimes.getId());
            }
        }
    }

    private class OnUnloadTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderTimesModel orderTimes = (OrderTimesModel) unloadTimesList.getItemAtPosition(position);
            if (orderTimes != null) {
                launchTimesEditActivity(TimeTypeOrder.UNLOADTIME, orderTimes.getId());
            }
        }
    }

    private class OnWaitTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderTimesModel orderTimes = (OrderTimesModel) waitTimesList.getItemAtPosition(position);
            if (orderTimes != null) {
                launchTimesEditActivity(TimeTypeOrder.WAITTIME, orderTimes.getId());
            }
        }
    }

    private class OnPauseTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderTimesModel orderTimes = (OrderTimesModel) pauseTimesList.getItemAtPosition(position);
            if (orderTimes != null) {
                launchTimesEditActivity(TimeTypeOrder.PAUSETIME, orderTimes.getId());
            }
        }
    }

    private class OnCraneTimesClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderTimesModel orderTimes = (OrderTimesModel) craneTimesList.getItemAtPosition(position);
            if (orderTimes != null) {
                launchTimesEditActivity(TimeTypeOrder.CRANETIME, orderTimes.getId());
            }
        }
    }

    private class CheckBoxStateChanged implements CompoundButton.OnCheckedChangeListener {

        /**
         * Makes the two boxes exclusive: checking one clears the other, but unchecking never
         * checks the other, so both may end up unchecked.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.order_ride_charging_customer:
                    if (isChecked) {
                        chargingZkt.setChecked(false);
                    }
                    break;
                case R.id.order_ride_charging_zkt:
                    if (isChecked) {
                        chargingCustomer.setChecked(false);
                    }
                    break;
            }
        }
    }

    private class OnLaunchSignatureClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            launchSignatureActivity();
        }
    }

    /**
     * The number and title fields both open the picker, and the erase icon clears the picked
     * effort and resets the quantity label.
     */
    private class OnEffortClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_ride_effort_nr:
                case R.id.order_ride_effort_title:
                    launchOrderEffortsActivity();
                    break;
                case R.id.order_ride_effort_erase:
                    setOrderEffort(null);
                    break;
            }
        }
    }
}
