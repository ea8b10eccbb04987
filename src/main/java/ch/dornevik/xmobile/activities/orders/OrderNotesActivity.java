/*
 * Shows an order's driver note and, when the project setting matches, its internal note in
 * editable fields, and writes both back when the save menu item is chosen. onCreate looks up the
 * order by the id in the launching intent and stops early if there is none. Otherwise it sets the
 * internal-note visibility and fills both fields. Saving copies both field texts into the order
 * model, updates the order row, inserts a state package entry for the order's number and closes
 * the screen. The save item is shown only when the helper allows editing this order.
 */
package ch.dornevik.xmobile.activities.orders;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

public class OrderNotesActivity extends AppCompatActivity {

    //region members
    public static final String INTENT_ORDER_ID = "orderId";
    /**
     * Loaded once in onCreate and stays null when no row matches, in which case the activity is
     * already finishing.
     */
    private OrderModel order;

    //views
    private Toolbar toolbar;
    private EditText notes;
    private LinearLayout internalNotesWrapper;
    private EditText internalNotes;
    //endregion



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_notes);

        refViews();
        initToolbar();
        setOrder();
        // setOrder has already called finish for a missing order; returning here keeps the later
        // steps from dereferencing null.
        if(order == null) {
            return;
        }
        setVisibility();

        setNotes(order.getDriverNote());
        setInternalNotes(order.getDriverInternalNote());
    }

    // region init
    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.order_notes_toolbar);
        notes = (EditText) findViewById(R.id.order_notes);
        internalNotesWrapper = (LinearLayout) findViewById(R.id.order_internal_notes_wrapper);
        internalNotes = (EditText) findViewById(R.id.order_internal_notes);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }
    
    private void setOrder() {
        // When the extra is missing, getOrderIdFromIntent yields 0, and that id is looked up like
        // any other.
        order = new OrderTable(this).get(getOrderIdFromIntent());
        if(order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
        }
    }

    private void setVisibility() {
        // Only the ISS_KANAL project shows the internal note wrapper; for every other project it
        // is set to GONE, so it takes no layout space.
        final boolean isProjectISS = (Settings.getProject(this) == Project.ISS_KANAL);
        if(isProjectISS)
            internalNotesWrapper.setVisibility(View.VISIBLE);
        else
            internalNotesWrapper.setVisibility(View.GONE);
    }

    private long getOrderIdFromIntent() {
        return getIntent().getLongExtra(INTENT_ORDER_ID, 0l);
    }
    //endregion



    // region options-menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_notes_optionsmenu, menu);

        // The save item stays in the inflated menu but is hidden when the helper refuses editing,
        // so a hidden item cannot trigger save.
        final boolean allowedToEdit = Helper.isOrderEditAfterFinishAllowed(this, order);
        MenuItem menuItem = menu.findItem(R.id.order_notes_optionsmenu_save);
        menuItem.setVisible(allowedToEdit);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.order_notes_optionsmenu_save) {
            // Saving happens before finish; any other selected item just returns true without
            // closing the screen.
            save();
            finish();
        }

        return true;
    }
    // endregion



    // region save
    private void save() {
        //notes
        order.setDriverNote(getNotes());
        // The internal note is read even while its wrapper is hidden, so it writes back whatever
        // the field holds, which is the loaded value unless it was edited.
        order.setDriverInternalNote(getInternalNotes());

        OrderTable orderTable = new OrderTable(this);
        orderTable.update(order);

        //insert state 29 for this order
        StatePackageTable statePackageTable = new StatePackageTable(this);
        // State code 29 is recorded against the order number, not the database id, and only after
        // the order row has been updated.
        statePackageTable.insert(29, order.getNr());

        Helper.showToast(this, R.string.stored);
    }
    // endregion


    // region getter/setter
    private String getNotes() {
        return notes.getText().toString();
    }

    private void setNotes(String newValue) {
        notes.setText(newValue);
    }

    private String getInternalNotes() {
        return internalNotes.getText().toString();
    }

    private void setInternalNotes(String newValue) {
        internalNotes.setText(newValue);
    }

    // endregion


}
