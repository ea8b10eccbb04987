package ch.dornevik.xmobile.activities.dispo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.popups.PopupDispoTourReceivedActivity;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.enums.TourState;
import ch.dornevik.xmobile.module.dispo.views.StateButton;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

/** A dispo tour from the server's push through its stations to the done list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DispoTourTest.FileImageDecoder.class)
public class DispoTourTest {

    /** Robolectric's legacy graphics decode no file descriptor on sdk 31+: the signature screen shows its PNGs from files. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the file-descriptor decoder by wrapping the descriptor in a FileInputStream and
         * passing it to the input-stream variant of nCreate, with a 4096-byte read buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
        }
    }

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until connect() runs, so the null check in tearDown lets a test that fails
     * earlier still finish cleanly.
     */
    private DispatchServer server;
    /**
     * Created in connect() and stopped through ServiceStop in tearDown().
     */
    private ServiceController<XmobileService> service;

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    /**
     * The server is started before the service is created. The wait then holds the test until the
     * service has stored device id 1, so the push that follows happens only after that point.
     */
    private void connect() throws Exception {
        server = StandIns.server(context);
        service = Robolectric.buildService(XmobileService.class).create();
        StandIns.waitFor("device id", 30, () -> Settings.getDeviceId(context) == 1);
    }

    /** A tour of two stations: 9001 loads (dispo order 7001), 9002 unloads (dispo order 7002). */
    private static JsonObject tour() {
        // Tour 501 with two stations. Station 9001 (movement L) carries one effort, one package
        // item control and one good. Station 9002 (movement A) carries one effort and the same
        // good. The later counts come from these arrays: two stations, and one effort for order
        // 7001.
        return JsonParser.parseString("{\"tourId\":501,\"command\":\"ADD\",\"nr\":77,\"name\":\"Tour Ost\",\"state\":0,"
                + "\"stations\":["
                + "{\"stationId\":9001,\"position\":1,\"movementType\":\"L\",\"dispoOrderServerId\":7001,\"name\":\"Kieswerk\","
                + "\"street\":\"Grubenweg 1\",\"zip\":\"3000\",\"place\":\"Bern\",\"state\":15,\"serverId\":7001,\"nr\":11,"
                + "\"customerName\":\"Bau AG\",\"weight\":500,"
                + "\"efforts\":[{\"serverId\":31,\"nr\":5,\"position\":1,\"title\":\"Transport\",\"unit\":\"h\",\"quantity\":1.5}],"
                + "\"packageItemControls\":[{\"serverId\":41,\"nr\":1,\"packageItemNr\":3,\"quantityDelivered\":2}],"
                + "\"goods\":[{\"mark\":\"A1\",\"count\":3,\"packaging\":\"Palette\",\"description\":\"Zement\",\"weight\":750}]},"
                + "{\"stationId\":9002,\"position\":2,\"movementType\":\"A\",\"dispoOrderServerId\":7002,\"name\":\"Baustelle\","
                + "\"street\":\"Neubau 5\",\"zip\":\"3600\",\"place\":\"Thun\",\"state\":15,\"serverId\":7002,\"nr\":12,"
                + "\"efforts\":[{\"serverId\":32,\"nr\":6,\"position\":1,\"title\":\"Abladen\",\"unit\":\"h\",\"quantity\":1}],"
                + "\"goods\":[{\"mark\":\"A1\",\"count\":3,\"packaging\":\"Palette\",\"description\":\"Zement\",\"weight\":750}]}"
                + "]}").getAsJsonObject();
    }

    /**
     * The activity class is resolved from the intent's component name, hence the unchecked cast.
     * The not-null assertion gives a clear message when the previous step started no screen,
     * instead of a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        assertNotNull("no screen started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be taken
     * only once. A second call for the same click yields a later intent or null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * populateItems makes the list build its rows, so performItemClick has a view at that
     * position. The method returns whatever intent the click started.
     */
    private static Intent clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        return next(activity);
    }

    /** Taps the station's state button that shows the given text. */
    private static void tapState(Activity details, int textId) {
        // Buttons are matched by their displayed text from the string resource, not by index, so
        // this works for whichever buttons the current state shows. When no text matches, the
        // AssertionError names the missing one.
        ViewGroup wrapper = details.findViewById(R.id.dispo_stationdetails_state_buttons_wrapper);
        ViewGroup row = (ViewGroup) wrapper.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            StateButton button = (StateButton) row.getChildAt(i);
            if (button.getText().toString().equals(details.getString(textId))) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + details.getString(textId));
    }

    /**
     * Reads the stored row on each call, so the result reflects what the last tap wrote.
     */
    private StationState state(int stationId) {
        return new DispoTourStationTable(context).getWithStationId(stationId).getState();
    }

    @Test
    public void tourRunsFromThePushToTheDoneList() throws Exception {
        connect();
        server.pushDispoTour(tour());
        // The test waits until the server has received the acknowledge line before counting rows,
        // so the tour is stored by then.
        StandIns.received(server, "0xC8 Acknowledge {\"type\":\"0x7B\"", 30);
        assertEquals(2, new DispoTourStationTable(context).getAllOfTour(501).size());
        assertEquals(1, new DispoEffortTable(context).getAll(new DispoOrderTable(context).getWithServerId(7001)).size());

        // the native broadcast opens the popup, whose Open button leads to the todo list
        StandIns.waitFor("popup", 10, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The popup intent is taken from the application's started activities because no screen is
        // open yet to have started it.
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopupDispoTourReceivedActivity.class.getName(), popupIntent.getComponent().getClassName());
        Activity popup = start(popupIntent);
        popup.findViewById(R.id.popup_dispo_tour_received_open).performClick();
        Activity main = start(next(popup));
        // Each step clicks row 0 and builds the screen that click started. The stations screen
        // must then list both stations of tour 501.
        Activity todo = start(clickRow(main, R.id.dispo_list, 0));
        Activity stations = start(clickRow(todo, R.id.dispo_list, 0));
        assertEquals(2, ((ListView) stations.findViewById(R.id.dispo_list)).getAdapter().getCount());

        // loading station: read, started, a wait, driven, loaded, completed; an effort and the package item control
        Activity load = start(clickRow(stations, R.id.dispo_list, 0));
        // Opening the details screen is enough to move station 9001 to GELESEN.
        assertEquals(StationState.GELESEN, state(9001));
        tapState(load, R.string.start_order);
        TextView stateLabel = load.findViewById(R.id.dispo_stationdetails_state_label);
        // Idling runs the pending layout pass, which gives the label a width. The assertion after
        // it fails with a message when the label got no room.
        ShadowLooper.idleMainLooper();
        assertTrue("state label has no room", stateLabel.getWidth() > 0);
        assertEquals(load.getString(R.string.is_running), stateLabel.getText().toString());
        // Opening the wait from the menu and then tapping finish_waiting must bring the station
        // back to WIRD_AUSGEFUEHRT.
        shadowOf(load).clickMenuItem(R.id.dispo_station_optionsmenu_waittime);
        tapState(load, R.string.finish_waiting);
        assertEquals(StationState.WIRD_AUSGEFUEHRT, state(9001));

        load.findViewById(R.id.dispo_stationdetails_efforts_button).performClick();
        Activity efforts = start(next(load));
        // Row 0 is the only effort of order 7001 (Transport, 1.5). Changing it to 2.5 is what the
        // DispoEfforts line must later carry.
        DispoEffortEditActivity effortEdit = start(clickRow(efforts, R.id.dispo_efforts_list, 0));
        ((EditText) effortEdit.findViewById(R.id.dispo_effort_edit_quantity)).setText("2.5");
        effortEdit.saveClicked(null); // the layout's android:onClick of its save button

        load.findViewById(R.id.dispo_stationdetails_packageitemscontrol_button).performClick();
        Activity control = start(next(load));
        // The control is saved unchanged. The PackageItemControl line sent later must still name
        // order 7001.
        shadowOf(control).clickMenuItem(R.id.order_packageitemcontrol_optionsmenu_save);

        load.findViewById(R.id.dispo_stationdetails_dispoorder).performClick();
        Activity orderDetails = start(next(load));
        orderDetails.findViewById(R.id.dispo_orderdetails_goods).performClick();
        // The chain runs from order details to the goods list to its row 0. The shown values come
        // from the goods entry of the pushed JSON, where weight 750 is displayed as "750.0".
        Activity good = start(clickRow(start(next(orderDetails)), R.id.dispo_list, 0));
        assertEquals("Palette", ((TextView) good.findViewById(R.id.dispo_order_good_packaging)).getText().toString());
        assertEquals("Zement", ((TextView) good.findViewById(R.id.dispo_order_good_description)).getText().toString());
        assertEquals("750.0", ((TextView) good.findViewById(R.id.dispo_order_good_weight)).getText().toString());

        // These four taps must happen in this order, because tapState throws when the next state's
        // button is missing. The sequence therefore also checks the state progression.
        tapState(load, R.string.drive_to_loading_target);
        tapState(load, R.string.loading_target_reached);
        tapState(load, R.string.complete_loading_order);
        tapState(load, R.string.complete_order);
        assertEquals(StationState.ABGESCHLOSSEN, state(9001));
        // The tour stays STATE_TODO after the first station completes, because station 9002 is
        // still open.
        assertEquals(TourState.STATE_TODO, new DispoTourTable(context).getWithDispoTourId(501).getState());

        // unloading station: driven, unloaded, signed by the customer, completed
        Activity unload = start(clickRow(stations, R.id.dispo_list, 1));
        tapState(unload, R.string.start_order);
        tapState(unload, R.string.drive_to_unloading_target);
        tapState(unload, R.string.unloading_target_reached);
        tapState(unload, R.string.complete_unloading_order);
        tapState(unload, R.string.signing);
        // Tapping "signing" starts the signature screen, which is built here from that intent.
        Activity signature = start(next(unload));
        signature.findViewById(R.id.signature_image_customer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_signature_drawarea).layout(0, 0, 600, 200); // the host lays out no dialog
        dialog.findViewById(R.id.dialog_signature_save).performClick();
        // Saving the dialog and then the screen's menu stores the customer signature. It later
        // reaches the server as the file 9002.png.
        shadowOf(signature).clickMenuItem(R.id.dispo_signature_optionsmenu_save);
        tapState(unload, R.string.complete_order);
        assertEquals(StationState.ABGESCHLOSSEN, state(9002));

        // Only now, with both stations completed, is the tour STATE_DONE. The done list then shows
        // exactly this one tour.
        assertEquals(TourState.STATE_DONE, new DispoTourTable(context).getWithDispoTourId(501).getState());
        Activity done = start(new Intent(context, DispoDoneActivity.class));
        assertEquals(1, ((ListView) done.findViewById(R.id.dispo_list)).getAdapter().getCount());

        // what the stations sent reached the server
        StandIns.received(server, "0x21 DispoStationState {\"stationId\":9002,\"state\":99", 60);
        assertTrue(StandIns.received(server, "0xCE DispoTimes", 60).contains("\"tourId\":501"));
        assertTrue(StandIns.received(server, "0xCF DispoEfforts", 60).contains("\"quantity\":2.5"));
        assertTrue(StandIns.received(server, "0xD0 PackageItemControl", 60).contains("\"orderNr\":7001"));
        StandIns.received(server, "0x28 DispoChanges {\"stationId\":9002", 60);
        assertTrue(StandIns.received(server, "0xCC DispoFile", 60).contains("\"name\":\"9002.png\""));
    }
}
