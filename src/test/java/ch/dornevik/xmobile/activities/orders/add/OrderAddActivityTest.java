/*
 * Drives the order-add screen end to end: three rows are written into the variant, customer and
 * effort tables, and their row ids are fed back through the screen's pickers. A quantity is then
 * typed into the effort dialog, and saving stores one row in OrderAddTable. Only after that is the
 * service created, and the test waits for the stub server to receive the package and for the
 * stored row to be gone.
 */
package ch.dornevik.xmobile.activities.orders.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.OrderAddTable;
import ch.dornevik.xmobile.databasehandler.OrderVariantTable;
import ch.dornevik.xmobile.databasehandler.model.CustomerModel;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;

/** A new order made on the device from the pickers' rows goes out as package 38. */
@RunWith(RobolectricTestRunner.class)
public class OrderAddActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;
    private ServiceController<XmobileService> service;

    /**
     * The server field stays null if the test fails before starting it, hence the check.
     */
    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    /**
     * Stands in for a picker screen: the click must start an activity for result, and that intent
     * is answered with RESULT_OK and the row id under the extra "id".
     */
    private static void pick(Activity activity, int view, long id) {
        activity.findViewById(view).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", id));
    }

    @Test
    public void newOrderGoesOutAsPackage38() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        OrderVariantModel variant = new OrderVariantModel();
        variant.setNumber(3);
        variant.setName("Transport");
        variant.setNameShort("T");
        // The ids from these inserts are what pick hands back. The numbers 3, 7 and 101 set here
        // reappear as orderVariantNr, customerNr and the effort's nr in the sent JSON.
        long variantId = new OrderVariantTable(context).insert(variant);
        CustomerModel customer = new CustomerModel();
        customer.setNr(7);
        customer.setName("Beispiel Bau AG");
        long customerId = new CustomerTable(context).insert(customer);
        EffortModel effort = new EffortModel();
        effort.setNr(101);
        effort.setTitle("Transport");
        effort.setUnit("h");
        long effortId = new EffortTable(context).insert(effort);

        OrderAddActivity activity = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
        pick(activity, R.id.order_add_order_variant_name, variantId);
        pick(activity, R.id.order_add_customer_nr, customerId);
        pick(activity, R.id.order_add_efforts_add, effortId);
        android.app.Dialog effortDialog = ShadowDialog.getLatestDialog();
        ((EditText) effortDialog.findViewById(R.id.order_add_effort_edit_dialog_quantity)).setText("2.5");
        effortDialog.findViewById(R.id.order_add_effort_edit_dialog_save).performClick();
        // Saving from the menu opens a confirmation dialog, and only after its positive button is
        // pressed is the row counted below.
        shadowOf(activity).clickMenuItem(R.id.order_add_optionsmenu_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_standard_positive).performClick();
        assertEquals(1, new OrderAddTable(context).getAll().size());

        service = Robolectric.buildService(XmobileService.class).create();
        // 0x26 is 38 in decimal, the package number the class comment names.
        String sent = StandIns.received(server, "0x26 OrderAdd", 60);
        assertTrue(sent, sent.contains("\"orderVariantNr\":3") && sent.contains("\"customerNr\":7")
                && sent.contains("\"efforts\":[{\"nr\":101,\"quantity\":2.5"));
        // An empty table after sending shows the row was removed once it went out.
        StandIns.waitFor("row sent", 20, () -> new OrderAddTable(context).getAll().isEmpty());
    }
}
