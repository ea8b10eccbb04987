/*
 * Shows and saves project-specific extra data for one order, chosen by the order number passed in
 * the intent. For the KILCHMANN project the screen is a delivery-note form whose single text field
 * is read from and written back to the order. setView must run before setValues, because it
 * inflates the layout and binds that field. Saving updates the order row and records a state
 * package with the current time, and the save button then closes the screen.
 */
package ch.dornevik.xmobile.activities.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.transfer.Settings;

public class OrderAdditionaldataActivity extends AppCompatActivity {

    /**
     * Intent extra key holding the order number; a missing extra is read as 0.
     */
    public static final String INTENT_ORDER_NR = "orderNr";

    // BEGIN REFERENCES VIEWS
    private Toolbar toolbar;
    private EditText invoiceNrCustomer1088;
    private Button save;
    // END REFERENCES VIEWS

    private OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refViews();
        initToolbar();
        // Looks up the order and starts finishing the activity if it is absent.
        setAuftragsNr();
        // activity is already finishing when no order was found
        if (this.order == null) {
            return;
        }

        setView();
        setValues();
    }

    private void refViews() {
        this.toolbar = (Toolbar) findViewById(R.id.order_additionaldata_toolbar);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    private void setAuftragsNr() {
        long nr = getIntent().getLongExtra(INTENT_ORDER_NR, 0);
        this.order = new OrderTable(this).get(nr);
        if (this.order == null) {
            Toast.makeText(this, getString(R.string.order_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setView() {
        // Only KILCHMANN has a layout; for any other project no content view is set here.
        switch (Settings.getProject(this)) {
            case KILCHMANN:
                setViewCustomer1088();
                break;
            default:
        }
    }

    private void setViewCustomer1088() {
        setTitle(R.string.delivery_note);
        setContentView(R.layout.order_additionaldata_customer_1088);

        // BEGIN REFERENCE VIEWS
        this.invoiceNrCustomer1088 = (EditText) findViewById(R.id.order_additionaldata_customer_1088_invoicenr);
        this.save = (Button) findViewById(R.id.order_additionaldata_customer_save);
        this.save.setOnClickListener(new SaveListener());
        // END REFERENCE VIEWS
    }

    /**
     * For KILCHMANN, fills the field bound in setViewCustomer1088 with the stored delivery note.
     */
    private void setValues() {
        switch (Settings.getProject(this)) {
            case KILCHMANN:
                setInvoiceNrCustomer1088(this.order.getDeliveryNote1088());
                break;
            default:
        }
    }

    /**
     * The row is updated and the state package recorded for every project, even when no
     * project-specific field changed the order.
     */
    private void save() {
        switch (Settings.getProject(this)) {
            case KILCHMANN:
                saveAdditionaldataCustomer1088();
                break;
            default:
        }

        new OrderTable(this).update(this.order);

        StatePackageModel state = new StatePackageModel();
        // The package carries the order number as its state and the save time in milliseconds.
        state.setPackageType(Definitions.ORDER_QUANTITY_CHANGED_PACKAGE_CLIENT);
        state.setState(this.order.getNr());
        state.setTimestamp(System.currentTimeMillis());
        new StatePackageTable(this).insert(state);

        Toast.makeText(this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
    }

    private void saveAdditionaldataCustomer1088() {
        this.order.setDeliveryNote1088(getInvoiceNrCustomer1088());
    }

    private String getInvoiceNrCustomer1088() {
        // Any exception while reading the field, for example when it was never bound, yields an
        // empty string, which is then stored.
        try {
            return this.invoiceNrCustomer1088.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void setInvoiceNrCustomer1088(String str) {
        this.invoiceNrCustomer1088.setText(str);
    }

    private class SaveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // save runs first so the order is written before the screen closes.
            save();
            finish();
        }
    }

}
