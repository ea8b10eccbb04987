/*
 * Drives the storage movement screen end to end under Robolectric. Scanner broadcasts fill the
 * area, order and product fields. Descriptions and position lists load from the DispatchServer
 * that StandIns.server starts. Store writes a row to StorageMovementTable. A test creates
 * XmobileService only after a row is stored; the service sends the row, the test checks the line
 * the server received field by field, and the row must then leave the table. Each test gets its
 * own database through the rule, and tearDown stops the service and closes the server if one was
 * started.
 */
package ch.dornevik.xmobile.activities.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.StorageMovementTable;
import ch.dornevik.xmobile.databasehandler.model.StorageMovementModel;
import ch.dornevik.xmobile.module.storage.enums.MovementType;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;

@RunWith(RobolectricTestRunner.class)
public class StorageMovementTest {

    /**
     * Each test runs on its own database from StandIns, so getOldest only sees rows written by
     * that test's Store clicks.
     */
    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * Set only by the tests that need it and released in tearDown; it stays null until
     * StandIns.server is called.
     */
    private DispatchServer server;
    /**
     * Stays null in tests that never build the service, and ServiceStop.stop is called with it
     * either way.
     */
    private ServiceController<XmobileService> service;

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    /**
     * Sends a barcode as a com.rfid.SCAN broadcast whose data extra holds the text's bytes in the
     * platform default charset, the same shape the time recording test sends directly.
     */
    private static void scan(Context context, String barcode) {
        context.sendBroadcast(new Intent("com.rfid.SCAN").putExtra("data", barcode.getBytes()));
        StandIns.waitFor("scan " + barcode, 5, () -> true);
    }

    @Test
    public void scannedMovementGoesOutAsPackage34AndPositionsAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);

        // setup() takes the activity through create, start and resume, so the screen is running
        // before the first scan broadcast arrives.
        StorageMovementActivity activity = Robolectric.buildActivity(StorageMovementActivity.class).setup().get();
        // The three scans fill three fields in this order: *$12* gives area 12, XWBE7001 gives
        // order 7001 and the plain 1 gives product 1, as the asserts below check.
        scan(context, "*$12*");
        scan(context, "XWBE7001");
        scan(context, "1");
        assertEquals("12", ((EditText) activity.findViewById(R.id.storage_area)).getText().toString());
        assertEquals("7001", ((EditText) activity.findViewById(R.id.storage_order)).getText().toString());
        assertEquals("1", ((EditText) activity.findViewById(R.id.storage_product)).getText().toString());
        // both descriptions come over https:// from the stand-in's data files
        TextView area = activity.findViewById(R.id.storage_area_description);
        TextView product = activity.findViewById(R.id.storage_product_description);
        // The descriptions are filled asynchronously, so the test waits until both views hold text
        // before it compares them.
        StandIns.waitFor("descriptions", 10, () -> product.length() > 0 && area.length() > 0);
        assertEquals("Halle A / Regal 12", area.getText().toString());
        assertEquals("Kies 16/32", product.getText().toString());

        // The click only records the started intent; the test builds the positions activity itself
        // from that intent.
        activity.findViewById(R.id.storage_purchase_positions).performClick();
        Intent positionsIntent = shadowOf(activity).getNextStartedActivity();
        StoragePurchasePositionsActivity positions =
                Robolectric.buildActivity(StoragePurchasePositionsActivity.class, positionsIntent).setup().get();
        ListView rows = positions.findViewById(R.id.storage_purchase_positions_list);
        // The list fills asynchronously; order 7001 must yield exactly one purchase position.
        StandIns.waitFor("purchase positions", 10, () -> rows.getAdapter().getCount() == 1);

        ((EditText) activity.findViewById(R.id.storage_quantity)).setText("4");
        activity.findViewById(R.id.storage_store).performClick();
        // Store with quantity 4 queues the movement in the table; no service exists yet, so
        // nothing has been sent and the row is still there.
        assertTrue(new StorageMovementTable(context).getOldest() != null);

        // Creating the service only now starts the upload of the queued row.
        service = Robolectric.buildService(XmobileService.class).create();
        // 0x22 is 34, the package in the test name. The comma after product 1 keeps a product such
        // as 12 from also matching.
        String line = StandIns.received(server, "0x22", 40);
        assertTrue(line, line.contains("\"type\":1") && line.contains("\"storageArea\":12")
                && line.contains("\"product\":1,") && line.contains("\"order\":7001") && line.contains("\"quantity\":4.0"));
        // After the server's acknowledge the row is removed, so getOldest turns null.
        StandIns.waitFor("movement acknowledged", 10, () -> new StorageMovementTable(context).getOldest() == null);
    }

    @Test
    public void outgoingScanListsOrderPositions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);

        StorageMovementActivity activity = Robolectric.buildActivity(StorageMovementActivity.class).setup().get();
        // This scan makes the positions button open StorageOrderPositionsActivity instead of the
        // purchase positions screen, as the next assert checks.
        scan(context, "XWAU5001");
        activity.findViewById(R.id.storage_purchase_positions).performClick();
        Intent positionsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageOrderPositionsActivity.class.getName(), positionsIntent.getComponent().getClassName());
        StorageOrderPositionsActivity positions =
                Robolectric.buildActivity(StorageOrderPositionsActivity.class, positionsIntent).setup().get();
        ListView rows = positions.findViewById(R.id.storage_order_positions_list);
        // The order positions arrive asynchronously; order 5001 must give one row.
        StandIns.waitFor("order positions", 10, () -> rows.getAdapter().getCount() == 1);
    }

    @Test
    public void inventoryBooksWithoutOrderWhileIncomingNeedsAPurchaseOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // Keeps the controller, not just the activity, so the screen can be recreated at the end
        // of the test.
        ActivityController<StorageMovementActivity> screen = Robolectric.buildActivity(StorageMovementActivity.class).setup();
        StorageMovementActivity activity = screen.get();
        ((Spinner) activity.findViewById(R.id.storage_movement_types)).setSelection(2);
        // Index 2 of the movement types is inventory, which hides the order field; the wait lets
        // the selection take effect first.
        StandIns.waitFor("inventory", 5, () -> activity.findViewById(R.id.storage_order).getVisibility() == View.GONE);
        scan(context, "$12");
        scan(context, "1");
        ((EditText) activity.findViewById(R.id.storage_quantity)).setText("0");
        // Inventory with quantity 0 is still stored, and its order is 0 because no order was
        // scanned.
        activity.findViewById(R.id.storage_store).performClick();
        StorageMovementModel inventory = new StorageMovementTable(context).getOldest();
        assertEquals(MovementType.INVENTORY, inventory.getType());
        assertEquals(0, inventory.getOrder());
        // Deleting the inventory row empties the table again, so the null check below reflects
        // only the incoming attempt.
        new StorageMovementTable(context).delete(inventory.getId());

        ((Spinner) activity.findViewById(R.id.storage_movement_types)).setSelection(0);
        // Index 0 is incoming, which shows the order field; product 1 is scanned but no order, so
        // Store must refuse.
        StandIns.waitFor("incoming", 5, () -> activity.findViewById(R.id.storage_order).getVisibility() == View.VISIBLE);
        scan(context, "1");
        ((EditText) activity.findViewById(R.id.storage_quantity)).setText("3");
        activity.findViewById(R.id.storage_store).performClick();
        // No row is written when an incoming movement lacks a purchase order.
        assertNull(new StorageMovementTable(context).getOldest());
        // the error dialog says the same after a rotation
        screen.recreate();
        // Recreation restores the dialog fragment; running the pending transactions makes it
        // findable by its alertDialog tag.
        screen.get().getFragmentManager().executePendingTransactions();
        DialogFragment error = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("alertDialog");
        assertEquals(context.getString(R.string.purchaseorder_nr_invalid),
                ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
