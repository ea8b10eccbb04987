/*
 * Shows one dispatch order, looked up in the local order table by the server id passed in the
 * launching intent. If no row is found, a toast is shown and the screen closes. Otherwise onCreate
 * runs a fixed sequence: bind the views, install the toolbar, fill the order, customer, load,
 * unload and cargo sections, hide the goods button if needed and wire the phone icons. Each
 * section is written into two parallel text views, one for labels and one for values, kept
 * line-aligned by appending a newline to both at the same time. Tapping an address starts
 * navigation, a phone icon opens a contact dialog, and the goods button opens the goods list for
 * the same server id.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoGoodTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.dialogs.ContactDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.navigation.Navigation;
import ch.dornevik.xmobile.transfer.Settings;

public class DispoOrderDetailsActivity extends AppCompatActivity {
    /**
     * Extra key used both to read the order id for this screen and to pass it on to
     * DispoGoodsActivity.
     */
    public static final String INTENT_DISPO_ORDER_SERVER_ID = "dispoOrderServerId";

    private Toolbar toolbar;

    private View orderWrapper, customerWrapper, loadWrapper, unloadWrapper, cargoWrapper;
    private TextView orderDataLabel, orderData, customerData, loadData, loadInfo, unloadData, unloadInfo,
            cargoDataLabel, cargoData;
    private ImageView loadPhone, unloadPhone;
    private Button goodsButton;

    /**
     * Set once in onCreate and read by every fill method and click handler, so it is non-null
     * whenever those run.
     */
    private DispoOrderModel dispoOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_orderdetails);

        // A null lookup result counts as not found; the return after finish() keeps the view setup
        // below from touching a null order.
        if((dispoOrder = getDispoOrder())==null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            return;
        }

        // refViews must run first, because every later step writes to the fields it assigns.
        refViews();
        initToolbar();
        fillValues();
        setVisibility();
        setListener();
    }


    private void refViews() {
        toolbar = findViewById(R.id.dispo_orderdetails_toolbar);

        orderWrapper = findViewById(R.id.dispo_orderdetails_orderdata_wrapper);
        orderDataLabel = findViewById(R.id.dispo_orderdetails_orderdata_label);
        orderData = findViewById(R.id.dispo_orderdetails_orderdata);

        customerWrapper = findViewById(R.id.dispo_orderdetails_customer_wrapper);
        customerData = findViewById(R.id.dispo_orderdetails_customer_address);

        loadWrapper = findViewById(R.id.dispo_orderdetails_load_wrapper);
        loadData = findViewById(R.id.dispo_orderdetails_load_address);
        loadPhone = findViewById(R.id.dispo_orderdetails_load_phone);
        loadInfo = findViewById(R.id.dispo_orderdetails_load_info);

        unloadWrapper = findViewById(R.id.dispo_orderdetails_unload_wrapper);
        unloadData = findViewById(R.id.dispo_orderdetails_unload_address);
        unloadPhone = findViewById(R.id.dispo_orderdetails_unload_phone);
        unloadInfo = findViewById(R.id.dispo_orderdetails_unload_info);

        cargoWrapper = findViewById(R.id.dispo_orderdetails_cargo_wrapper);
        cargoDataLabel = findViewById(R.id.dispo_orderdetails_cargo_label);
        cargoData = findViewById(R.id.dispo_orderdetails_cargo);

        goodsButton = findViewById(R.id.dispo_orderdetails_goods);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void fillValues() {
        fillOrderValues();
        fillCustomerValues();
        fillLoadValues();
        fillUnloadValues();
        fillCargoValues();
    }

    /**
     * Queries the goods table by the order's server id each time the screen is created; when goods
     * exist, the button keeps the visibility set in the layout.
     */
    private void setVisibility() {
        //Hide Goods-Button if no goods available
        if(new DispoGoodTable(this).getWithDispoOrder(dispoOrder.getServerId()).size()<=0)
            goodsButton.setVisibility(View.GONE);
    }

    /**
     * A listener set here replaces any click handler the layout gives these two icons;
     * phoneClicked, buttonClicked and addressClicked take a View, the form Android requires for
     * handlers named in a layout.
     */
    private void setListener() {
        loadPhone.setOnClickListener(new PhoneClicked());
        unloadPhone.setOnClickListener(new PhoneClicked());
    }

    /**
     * Number, load time and unload time always appear; each later row appears only when its string
     * is non-empty. For example, an order with a purchaser but no note gives four label lines and
     * four matching value lines, because each row appends "\n" plus text to both views.
     */
    private void fillOrderValues() {
        orderDataLabel.setText(getString(R.string.number) + ":");
        orderData.setText(String.valueOf(dispoOrder.getNr()));

        orderDataLabel.append("\n" + getString(R.string.loadtime) + ":");
        // The date is formatted from milliseconds as dd.MM.yyyy, and the separate time string
        // follows after a space.
        orderData.append("\n" + Helper.getMillisAsFormattedString(dispoOrder.getLoadDate(), "dd.MM.yyyy") + " " + dispoOrder.getLoadTime());

        orderDataLabel.append("\n" + getString(R.string.unloadtime) + ":");
        orderData.append("\n" + Helper.getMillisAsFormattedString(dispoOrder.getUnloadDate(), "dd.MM.yyyy") + " " + dispoOrder.getUnloadTime());

        if(!dispoOrder.getPurchaser().isEmpty()) {
            orderDataLabel.append("\n" + getString(R.string.purchaser) + ":");
            orderData.append("\n" + dispoOrder.getPurchaser());
        }

        if(!dispoOrder.getNote().isEmpty()) {
            orderDataLabel.append("\n" + getString(R.string.note) + ":");
            orderData.append("\n" + dispoOrder.getNote());
        }

        if(!dispoOrder.getAdditionalNote().isEmpty()) {
            orderDataLabel.append("\n" + getString(R.string.additional_note) + ":");
            orderData.append("\n" + dispoOrder.getAdditionalNote());
        }

        if(!dispoOrder.getDossier().isEmpty()) {
            orderDataLabel.append("\n" + getString(R.string.dossier) + ":");
            orderData.append("\n" + dispoOrder.getDossier());
        }

        if(!dispoOrder.getTravelNr().isEmpty()) {
            orderDataLabel.append("\n" + getString(R.string.travel_nr) + ":");
            orderData.append("\n" + dispoOrder.getTravelNr());
        }

        if(!dispoOrder.getDeliveryNoteNr().isEmpty()) {
            // The value is the same in both cases; only the label changes, to the tour number text
            // for the STUERMSFS project and the delivery note text otherwise.
            if(Settings.getProject(this) == Project.STUERMSFS)
                orderDataLabel.append("\n" + getString(R.string.tour_nr) + ":");
            else
                orderDataLabel.append("\n" + getString(R.string.delivery_note_nr) + ":");
            orderData.append("\n" + dispoOrder.getDeliveryNoteNr());
        }
    }

    /**
     * getAddress returns an empty string when every part is empty, and in that case the whole
     * customer section is hidden.
     */
    private void fillCustomerValues() {
        String combinedCustomerAddress = getAddress(dispoOrder.getCustomerName(), dispoOrder.getCustomerName2(), dispoOrder.getCustomerStreet(),
                dispoOrder.getCustomerZip(), dispoOrder.getCustomerCity(), dispoOrder.getCustomerCountry());
        customerData.setText(combinedCustomerAddress);

        if(combinedCustomerAddress.isEmpty())
            customerWrapper.setVisibility(View.GONE);
    }

    private void fillLoadValues() {
        String combinedLoadAddress = getAddress(dispoOrder.getLoadName(), dispoOrder.getLoadName2(), dispoOrder.getLoadStreet(),
                dispoOrder.getLoadZip(), dispoOrder.getLoadCity(), dispoOrder.getLoadCountry());
        loadData.setText(combinedLoadAddress);

        if(combinedLoadAddress.isEmpty())
            loadWrapper.setVisibility(View.GONE);

        // The phone icon is hidden independently of the address, so an address can show without a
        // phone icon.
        if(dispoOrder.getLoadPhone().isEmpty())
            loadPhone.setVisibility(View.GONE);

        loadInfo.setText(dispoOrder.getLoadInfo());
        if(dispoOrder.getLoadInfo().isEmpty())
            loadInfo.setVisibility(View.GONE);
    }

    private void fillUnloadValues() {
        String combinedUnloadAddress = getAddress(dispoOrder.getUnloadName(), dispoOrder.getUnloadName2(), dispoOrder.getUnloadStreet(),
                dispoOrder.getUnloadZip(), dispoOrder.getUnloadCity(), dispoOrder.getUnloadCountry());
        unloadData.setText(combinedUnloadAddress);

        if(combinedUnloadAddress.isEmpty())
            unloadWrapper.setVisibility(View.GONE);

        if(dispoOrder.getUnloadPhone().isEmpty())
            unloadPhone.setVisibility(View.GONE);

        unloadInfo.setText(dispoOrder.getUnloadInfo());
        if(dispoOrder.getUnloadInfo().isEmpty())
            unloadInfo.setVisibility(View.GONE);
    }

    /**
     * Each measure is shown only when it is greater than zero: weight, volume and loading meters
     * with three decimals via Helper.floatToString, and pallets as a whole number.
     */
    private void fillCargoValues() {
        if(dispoOrder.getWeight()>0) {
            cargoDataLabel.setText(getString(R.string.weight) + ":");
            cargoData.setText(Helper.floatToString(dispoOrder.getWeight(), 3) + " " + getString(R.string.kg));
        }

        if(dispoOrder.getVolume()>0) {
            // A separator is added only if a row is already present, which means checking the
            // label text rather than assuming weight was written. For example, weight 0, volume
            // 2.5 and pallets 3 give the labels "Volume:\nPallets:" with no leading blank line.
            if(!cargoDataLabel.getText().toString().isEmpty()) {
                cargoDataLabel.append("\n");
                cargoData.append("\n");
            }
            cargoDataLabel.append(getString(R.string.volume) + ":");
            cargoData.append(Helper.floatToString(dispoOrder.getVolume(), 3) + " " + getString(R.string.m3));
        }

        if(dispoOrder.getLoadingMeter()>0) {
            if(!cargoDataLabel.getText().toString().isEmpty()) {
                cargoDataLabel.append("\n");
                cargoData.append("\n");
            }
            cargoDataLabel.append(getString(R.string.loadmeters) + ":");
            cargoData.append(Helper.floatToString(dispoOrder.getLoadingMeter(), 3) + " " + getString(R.string.ldm));
        }

        if(dispoOrder.getPallets()>0) {
            if(!cargoDataLabel.getText().toString().isEmpty()) {
                cargoDataLabel.append("\n");
                cargoData.append("\n");
            }
            cargoDataLabel.append(getString(R.string.pallets) + ":");
            cargoData.append(String.valueOf(dispoOrder.getPallets()));
        }
    }


    private void launchDispoOrderGoodsIntent(DispoOrderModel dispoOrder) {
        Intent intent = new Intent(this, DispoGoodsActivity.class);
        intent.putExtra(INTENT_DISPO_ORDER_SERVER_ID, dispoOrder.getServerId());
        startActivity(intent);
    }


    /**
     * Builds a new table handle for each lookup; onCreate treats a null result as "order not
     * found".
     */
    private DispoOrderModel getDispoOrder() {
        DispoOrderTable dispoOrderTable = new DispoOrderTable(this);
        return dispoOrderTable.getWithServerId(getDispoTourStationFromIntent());
    }

    /**
     * Reads INTENT_DISPO_ORDER_SERVER_ID and returns 0 when the extra is absent.
     */
    private int getDispoTourStationFromIntent() {
        return getIntent().getIntExtra(INTENT_DISPO_ORDER_SERVER_ID, 0);
    }

    /**
     * The number is chosen by view id; any other id leaves phone as "" and still opens the dialog.
     * The dialog gets an empty name, unlike PhoneClicked, which passes the stop's name.
     */
    public void phoneClicked(View view) {
        String phone = "";

        int id = view.getId();
        if(id == R.id.dispo_orderdetails_load_phone)
            phone = dispoOrder.getLoadPhone();
        else if(id == R.id.dispo_orderdetails_unload_phone)
            phone = dispoOrder.getUnloadPhone();

        launchContactDialog(phone);
    }

    /**
     * Only the goods button id is handled; other views are ignored.
     */
    public void buttonClicked(View view) {
        if(view.getId() == R.id.dispo_orderdetails_goods)
            launchDispoOrderGoodsIntent(dispoOrder);
    }

    /**
     * Only street, zip, city and country are passed to Navigation, not the names. A click from any
     * other view id does nothing.
     */
    public void addressClicked(View view) {
        int id = view.getId();
        if(id == R.id.dispo_orderdetails_customer_address) {
            new Navigation(this).startNavigation(
                    dispoOrder.getCustomerStreet(),
                    dispoOrder.getCustomerZip(),
                    dispoOrder.getCustomerCity(),
                    dispoOrder.getCustomerCountry());
        } else if(id == R.id.dispo_orderdetails_load_address) {
            new Navigation(this).startNavigation(
                    dispoOrder.getLoadStreet(),
                    dispoOrder.getLoadZip(),
                    dispoOrder.getLoadCity(),
                    dispoOrder.getLoadCountry());
        } else if(id == R.id.dispo_orderdetails_unload_address) {
            new Navigation(this).startNavigation(
                    dispoOrder.getUnloadStreet(),
                    dispoOrder.getUnloadZip(),
                    dispoOrder.getUnloadCity(),
                    dispoOrder.getUnloadCountry());
        }
    }

    /**
     * Builds a fresh ContactDialog on each click, showing the load or unload stop's name and
     * phone; ids other than the two phone icons are ignored.
     */
    private class PhoneClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.dispo_orderdetails_load_phone)
                new ContactDialog(DispoOrderDetailsActivity.this, dispoOrder.getLoadName(), dispoOrder.getLoadPhone()).show();
            else if(id == R.id.dispo_orderdetails_unload_phone)
                new ContactDialog(DispoOrderDetailsActivity.this, dispoOrder.getUnloadName(), dispoOrder.getUnloadPhone()).show();
        }
    }


    private void launchContactDialog(String phone) {
        new ContactDialog(this, "", phone).show();
    }

    /**
     * Joins the non-empty parts with newlines, with zip and city sharing one line. For example,
     * name "N", street "S", zip "1000", an empty city and an empty country give "N\nS\n1000 ".
     * Every argument must be non-null, since isEmpty is called on each one.
     */
    private String getAddress(String name, String name2, String street, String zip, String city, String country) {
        String address = "";

        if(!name.isEmpty())
            address += name;
        if(!name2.isEmpty()) {
            if(!address.isEmpty())
                address += "\n";
            address += name2;
        }
        if(!street.isEmpty()) {
            if(!address.isEmpty())
                address += "\n";
            address += street;
        }
        // When only the zip is set, the line ends with the space added after it; when only the
        // city is set, the line is just the city.
        if(!zip.isEmpty() || !city.isEmpty()) {
            if(!address.isEmpty())
                address += "\n";

            if(!zip.isEmpty())
                address += zip + " ";
            address += city;
        }
        if(!country.isEmpty()) {
            if(!address.isEmpty())
                address += "\n";
            address += country;
        }
        return address;
    }

}
