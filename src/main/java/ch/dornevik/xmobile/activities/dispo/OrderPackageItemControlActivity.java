package ch.dornevik.xmobile.activities.dispo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderPackageItemsControlArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.OrderPackageItemsChangedEvent;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemControlTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the package-item controls of one order, picked by the intent extras "orderId" and
 * "orderOrigin". Changes stay in the list until save, which stores them and queues state package
 * -48 for the order.
 */
public class OrderPackageItemControlActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private OrderPackageItemsControlArrayAdapter adapter;
    private List<OrderPackageItemControlModel> packageItemControls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_packageitemcontrol_list);

        refViews();
        initToolbar();
        // On an unknown order the activity finishes and returns before the list is built.
        if (!isOrderExists()) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            return;
        }
        initPackageItemControlsList();
        initAdapter();
        setPackageItemControlsFromDB();
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_packageitemcontrol_toolbar);
        list = findViewById(R.id.order_packageitemcontrol_list);
        emptyList = findViewById(R.id.order_packageitemcontrol_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private OrderOrigin getOrderOriginFromIntent() {
        return OrderOrigin.getOrderOrigin(getIntent().getIntExtra("orderOrigin", 0));
    }

    private int getOrderIdFromIntent() {
        return getIntent().getIntExtra("orderId", 0);
    }

    /**
     * The same "orderId" extra is the order number in OrderTable for ORDER, and the server id in
     * DispoOrderTable for any other origin.
     */
    private boolean isOrderExists() {
        if (getOrderOriginFromIntent() == OrderOrigin.ORDER) {
            return new OrderTable(this).get(getOrderIdFromIntent()) != null;
        }

        return new DispoOrderTable(this).getWithServerId(getOrderIdFromIntent()) != null;
    }

    private void initPackageItemControlsList() {
        // The adapter keeps this same list instance, so reloads change it in place.
        packageItemControls = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new OrderPackageItemsControlArrayAdapter(this, packageItemControls);
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);

        list.setOnItemClickListener(new OnItemClicked());
    }

    private void setPackageItemControlsFromDB() {
        packageItemControls.clear();
        packageItemControls.addAll(new OrderPackageItemControlTable(this).getAll(getOrderIdFromIntent(), getOrderOriginFromIntent()));
        adapter.notifyDataSetChanged();
    }

    private void showEditDialog(final OrderPackageItemControlModel packageItemControl) {
        final View view = getLayoutInflater().inflate(R.layout.order_packageitemcontrol_edit, null);
        final EditText quantityDelivered = view.findViewById(R.id.order_packageitemcontrol_edit_delivered_quantity);
        final EditText quantityReturned = view.findViewById(R.id.order_packageitemcontrol_edit_returned_quantity);
        final EditText note = view.findViewById(R.id.order_packageitemcontrol_edit_note);

        quantityDelivered.setText(Helper.floatToString(packageItemControl.getQuantityDelivered(), 3));
        quantityReturned.setText(Helper.floatToString(packageItemControl.getQuantityReturned(), 3));
        note.setText(packageItemControl.getNote());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.packageitemscontrol);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> setValues(packageItemControl,
                quantityDelivered.getText().toString(), quantityReturned.getText().toString(), note.getText().toString()));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Applies the dialog's values to the row in the list. An unreadable quantity keeps the row as
     * it was. A changed delivered quantity is flagged as edited, as the model leaves that to its
     * callers.
     */
    private void setValues(OrderPackageItemControlModel packageItemControl, String quantityDeliveredText,
                           String quantityReturnedText, String note) {
        float quantityDelivered;
        float quantityReturned;
        try {
            quantityDelivered = Helper.parseFloat(quantityDeliveredText);
        } catch (ParseException e) {
            Helper.showToast(this, R.string.quantity_invalid);
            return;
        }
        try {
            quantityReturned = Helper.parseFloat(quantityReturnedText);
        } catch (ParseException e) {
            Helper.showToast(this, R.string.returned_quantity_invalid);
            return;
        }

        // Compared as shown in the dialog, so a stored value with more decimals than shown does
        // not count as a change.
        if (!Helper.floatToString(quantityDelivered, 3).equals(Helper.floatToString(packageItemControl.getQuantityDelivered(), 3))) {
            packageItemControl.setQuantityDeliveredEdited(true);
        }
        packageItemControl.setQuantityDelivered(quantityDelivered);
        packageItemControl.setQuantityReturned(quantityReturned);
        packageItemControl.setNote(note);

        adapter.notifyDataSetChanged();
    }

    /**
     * Stores every row and queues one state package: its state is the "orderId" extra and its
     * additional info the origin, which ProtocolHandler uses to find the order and its rows.
     */
    private void save() {
        OrderPackageItemControlTable orderPackageItemControlTable = new OrderPackageItemControlTable(this);
        for (OrderPackageItemControlModel packageItemControl : packageItemControls) {
            orderPackageItemControlTable.update(packageItemControl);
        }

        StatePackageModel pack = new StatePackageModel();
        pack.setPackageType(Definitions.ORDER_PACKAGEITEMCONTROL_PACKAGE);
        pack.setState(getOrderIdFromIntent());
        pack.setAdditionalInfo(getOrderOriginFromIntent().getValue());
        pack.setTimestamp(System.currentTimeMillis());
        new StatePackageTable(this).insert(pack);

        Helper.showToast(this, R.string.packageitemcontrol_saved);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_packageitemcontrol_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.order_packageitemcontrol_optionsmenu_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The server replaced the rows (package -48 received), so the list is reloaded and changes
     * not yet saved are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderPackageItemsChangedEvent event) {
        setPackageItemControlsFromDB();
        Helper.showToast(this, R.string.packageitemcontrol_updated);
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderPackageItemControlModel item = adapter.getItem(position);

            if (item != null) {
                showEditDialog(item);
            }
        }
    }
}
