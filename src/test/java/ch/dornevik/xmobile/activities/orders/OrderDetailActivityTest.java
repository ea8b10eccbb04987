/*
 * Runs order handling end to end under Robolectric: a DispatchServer and XmobileService are
 * started, the server pushes order JSON, and the tests wait for the resulting OrderTable rows
 * before driving any activity. The main test follows a pushed order from the received popup
 * through the order menu, the to-do list and every state button of OrderDetailActivity. It then
 * checks the stored states, the delivery-note PDF and the messages the server logged. Other tests
 * check that UPDATE keeps the driver's progress and DELETE removes only this order's signature
 * file. With orders inserted directly and no server, a further test checks that starting waits
 * while another order is active and that rejecting ends an order.
 */
package ch.dornevik.xmobile.activities.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.popups.PopupOrderReceivedActivity;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderStateTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

/**
 * An order pushed by the server stand-in, carried through OrderDetailActivity's state buttons to the
 * delivery note; UPDATE and DELETE of a pushed order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * Also used by OrderSideScreensTest, which imports this number and reuses order() to build its
     * own push.
     */
    static final int ORDER_NR = 4711;

    private DispatchServer server;
    private ServiceController<XmobileService> service;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Deletes every order through Order.deleteOrder before each test, so lookups by ORDER_NR or by
     * small numbers find only the current test's rows.
     */
    @Before
    public void clearOrders() {
        for (OrderModel order : new OrderTable(context).getAll()) Order.deleteOrder(context, order);
    }

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        // server stays null in the test that never calls connect().
        if (server != null) server.close();
    }

    /**
     * Starts the server first and then creates the service. It waits until Settings reports device
     * id 1, so that orders pushed afterwards meet a service that has already got its id.
     */
    private void connect() throws Exception {
        server = StandIns.server(context);
        service = Robolectric.buildService(XmobileService.class).create();
        StandIns.waitFor("device id", 30, () -> Settings.getDeviceId(context) == 1);
    }

    /**
     * Builds the JSON for one pushed order: number ORDER_NR, the given command (ADD, UPDATE or
     * DELETE in these tests) and customer name, addresses, one effort and one ride. The effort has
     * server id 900 and quantity 2.5; the ride has number 1 and delivery note LS-1. Later checks
     * rely on these values: 2.5 appears as "2.500" on the edit screen, and server id 900 goes out
     * with a ride.
     */
    static JsonObject order(String command, String customer) {
        JsonObject order = new JsonObject();
        order.addProperty("command", command);
        order.addProperty("nr", ORDER_NR);
        order.addProperty("type", "T");
        order.addProperty("customerNr", 7);
        order.addProperty("customerName1", customer);
        order.addProperty("customerStreet", "Hauptstrasse 1");
        order.addProperty("customerZip", "3000");
        order.addProperty("customerPlace", "Bern");
        order.addProperty("loadAddressExists", true);
        order.addProperty("loadName1", "Kieswerk Aare");
        order.addProperty("loadPlace", "Thun");
        order.addProperty("unloadName1", "Neubau Schulhaus");
        order.addProperty("unloadPlace", "Bern");
        JsonArray efforts = new JsonArray();
        JsonObject effort = new JsonObject();
        effort.addProperty("idServer", 900);
        effort.addProperty("nr", 101);
        effort.addProperty("title", "Transport");
        effort.addProperty("unit", "h");
        effort.addProperty("quantity", 2.5);
        efforts.add(effort);
        order.add("efforts", efforts);
        JsonArray rides = new JsonArray();
        JsonObject ride = new JsonObject();
        ride.addProperty("nr", 1);
        ride.addProperty("deliveryNoteNr", "LS-1");
        rides.add(ride);
        order.add("rides", rides);
        return order;
    }

    /**
     * Finds the state button whose text equals the string resource and clicks it. When the button
     * is missing, the test fails and the message names the order's current detail state, which
     * shows where the chain of states stopped.
     */
    private static void tap(OrderDetailActivity activity, int text) {
        String label = activity.getString(text);
        Button button = find(activity.findViewById(R.id.order_detail_buttons_wrapper), label);
        if (button == null) fail("no state button " + label + " in state " + new OrderTable(activity).get(activity.getIntent().getLongExtra("orderId", 0)).getDetailState());
        button.performClick();
        StandIns.waitFor(label, 5, () -> true);
    }

    /**
     * Depth-first walk of the view tree. It returns the first Button whose text equals label, or
     * null when no view matches.
     */
    private static Button find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pushedOrderRunsThroughTheStatesToTheDeliveryNote() throws Exception {
        connect();
        // ADD creates the order row on the service's side, so the test polls OrderTable until the
        // row appears instead of reading it at once.
        server.pushOrder(order("ADD", "Beispiel Bau AG"));
        StandIns.waitFor("order row", 20, () -> new OrderTable(context).get(ORDER_NR) != null);
        OrderModel order = new OrderTable(context).get(ORDER_NR);
        // A freshly received order is EMPFANGEN and carries the one effort and one ride from
        // order().
        assertEquals(DetailState.EMPFANGEN, order.getDetailState());
        assertEquals(1, new OrderEffortTable(context).get(order).size());
        assertEquals(1, new OrderRideTable(context).getAllFromOrder(order).size());
        // A one-element array lets the lambda hand the intent out. Started activities are taken
        // one by one until the popup appears, because other activities may have been started
        // first.
        Intent[] popup = new Intent[1];
        StandIns.waitFor("popup", 10, () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && PopupOrderReceivedActivity.class.getName().equals(started.getComponent().getClassName())) popup[0] = started;
            return popup[0] != null;
        });
        assertEquals(order.getId(), popup[0].getLongExtra("ORDER_ID", 0));

        OrderMainActivity main = Robolectric.buildActivity(OrderMainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.order_main_list);
        // Position 0 of the main menu starts the to-do list, whose intent is then used to build
        // OrderTodoActivity.
        menu.performItemClick(null, 0, 0); // todo
        OrderTodoActivity todo = Robolectric.buildActivity(OrderTodoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView todoList = todo.findViewById(R.id.order_list);
        // clearOrders left the pushed order as the only to-do entry.
        assertEquals(1, todoList.getAdapter().getCount());
        todoList.performItemClick(todoList.getAdapter().getView(0, null, todoList), 0, 0);
        Intent intent = shadowOf(todo).getNextStartedActivity();
        assertEquals(order.getId(), intent.getLongExtra("orderId", 0));
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        OrderDetailActivity activity = controller.get();
        // Opening the detail screen moves the order from EMPFANGEN to GELESEN.
        assertEquals(DetailState.GELESEN, new OrderTable(context).get(ORDER_NR).getDetailState());
        tap(activity, R.string.accept);
        TextView state = activity.findViewById(R.id.order_detail_current_state);
        // Runs pending main-looper work so the state label has a measured width before its text is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue("state label has no room", state.getWidth() > 0);
        assertTrue(state.getText().toString(), state.getText().toString().endsWith(activity.getString(R.string.accepted)));
        // Each tap needs the button that the previous state shows. A missing button fails inside
        // tap and names the state that was reached.
        tap(activity, R.string.start_order);
        tap(activity, R.string.start_loading_order);
        tap(activity, R.string.loading_target_reached);
        tap(activity, R.string.complete_loading_order);
        tap(activity, R.string.start_unloading_order);
        tap(activity, R.string.unloading_target_reached);
        tap(activity, R.string.complete_unloading_order);
        tap(activity, R.string.complete_order);
        // Completing asks for confirmation, and only the positive button finishes the order. The
        // wait that follows polls for OrderState.DONE.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("finished", 5, () -> new OrderTable(context).get(ORDER_NR).getState() == OrderState.DONE);
        order = new OrderTable(context).get(ORDER_NR);
        assertEquals(OrderState.DONE, order.getState());
        // The order ends without a signature, the current ride has gone from 1 to 2, and
        // OrderStateTable holds 10 rows for this run.
        assertEquals(DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT, order.getDetailState());
        assertEquals(2, order.getCurrentRide()); // the pushed ride was the first
        assertEquals(10, new OrderStateTable(context).get(order).size());

        // The activity is destroyed before the PDF is awaited. The test waits for the
        // OrderFileTable row naming "4711.pdf" and then reads page 1 of the file in the delivery
        // receipt directory, which must contain the order number and the customer name.
        controller.pause().stop().destroy();
        File pdf = new File(FileHandler.getDeliveryreceiptDir(context), ORDER_NR + ".pdf");
        StandIns.waitFor("delivery note row", 30, () -> new OrderFileTable(context).get(ORDER_NR, pdf.getName()) != null);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains(String.valueOf(ORDER_NR)) && text.contains("Beispiel Bau AG"));

        // StandIns.received waits up to the given limit for the server to have logged a line that
        // starts with the given text. The checks cover, in turn, the final OrderState with the
        // finished state's value (which must also carry ride 2), the order times, the order
        // changes, and the PDF sent as an order file marked orderFinish.
        String finished = StandIns.received(server, "0x0E OrderState {\"orderNr\":" + ORDER_NR + ",\"state\":" + DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue(), 60);
        assertTrue(finished, finished.contains("\"ride\":2"));
        StandIns.received(server, "0xCD OrderTimes {\"orderNr\":" + ORDER_NR, 30);
        StandIns.received(server, "0x27 OrderChanges {\"orderNr\":" + ORDER_NR, 30);
        String file = StandIns.received(server, "0xCA OrderFile {\"orderNr\":" + ORDER_NR, 60);
        assertTrue(file, file.contains(ORDER_NR + ".pdf") && file.contains("orderFinish"));
    }

    @Test
    public void updateKeepsTheDriversStatesAndDeleteRemovesTheOrder() throws Exception {
        connect();
        server.pushOrder(order("ADD", "Beispiel Bau AG"));
        StandIns.waitFor("order row", 20, () -> new OrderTable(context).get(ORDER_NR) != null);
        OrderModel order = new OrderTable(context).get(ORDER_NR);
        // Opening the detail screen sets GELESEN and writes one state row; the UPDATE below must
        // leave both as they are.
        Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(context, OrderDetailActivity.class).putExtra("orderId", order.getId())).setup();

        // The wait ends once the new customer name is stored. The detail state, the single state
        // row and the single ride are then checked, showing that UPDATE neither resets them nor
        // adds a second ride.
        server.pushOrder(order("UPDATE", "Neue Bau GmbH"));
        StandIns.waitFor("update", 20, () -> "Neue Bau GmbH".equals(new OrderTable(context).get(ORDER_NR).getCustomerName1()));
        order = new OrderTable(context).get(ORDER_NR);
        assertEquals(DetailState.GELESEN, order.getDetailState());
        assertEquals(1, new OrderStateTable(context).get(order).size());
        assertEquals(1, new OrderRideTable(context).getAllFromOrder(order).size());

        // Two signature files: one is this order's own file with the "_fahrer" suffix, and the
        // other's name only begins with "1" followed by the order number (14711.png). DELETE must
        // remove the first and keep the second.
        File own = new File(FileHandler.getSignaturesDir(context), ORDER_NR + "_fahrer.png");
        File otherOrders = new File(FileHandler.getSignaturesDir(context), "1" + ORDER_NR + ".png");
        assertTrue(own.createNewFile() && otherOrders.createNewFile());
        server.pushOrder(order("DELETE", ""));
        StandIns.waitFor("delete", 20, () -> new OrderTable(context).get(ORDER_NR) == null);
        assertNull(new OrderTable(context).get(ORDER_NR));
        // The own file is gone, and the other file still exists, as shown by delete() succeeding;
        // that call also removes it.
        assertTrue(!own.exists() && otherOrders.delete());
    }

    /**
     * Inserts an order straight into OrderTable with the given number and states and empty
     * execution times, then opens the detail screen for its row id. No server or service is
     * involved.
     */
    private OrderDetailActivity open(int nr, OrderState state, DetailState detailState) {
        OrderModel order = new OrderModel();
        order.setNr(nr);
        order.setType("T");
        order.setState(state);
        order.setDetailState(detailState);
        order.setExecutionStartTimeString("");
        order.setExecutionEndTimeString("");
        long id = new OrderTable(context).insert(order);
        return Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(context, OrderDetailActivity.class).putExtra("orderId", id)).setup().get();
    }

    @Test
    public void startWaitsForTheActiveOrderAndRejectEndsTheOrder() {
        // Order 1 is already ACTIVE, so starting order 2 only shows a dialog: its detail state
        // stays ANGENOMMEN and it gets no state rows.
        open(1, OrderState.ACTIVE, DetailState.FAHRT_ZUM_LADEORT);
        OrderDetailActivity second = open(2, OrderState.TODO, DetailState.ANGENOMMEN);
        tap(second, R.string.start_order);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(DetailState.ANGENOMMEN, new OrderTable(context).get(2).getDetailState());
        assertEquals(0, new OrderStateTable(context).get(new OrderTable(context).get(2)).size());

        // Rejecting an EMPFANGEN order ends it as DONE with ABGELEHNT, writes two state rows and
        // finishes the screen.
        OrderDetailActivity third = open(3, OrderState.TODO, DetailState.EMPFANGEN);
        tap(third, R.string.reject);
        OrderModel rejected = new OrderTable(context).get(3);
        assertEquals(OrderState.DONE, rejected.getState());
        assertEquals(DetailState.ABGELEHNT, rejected.getDetailState());
        assertEquals(2, new OrderStateTable(context).get(rejected).size());
        assertTrue(third.isFinishing());
    }
}
