/*
 * Walks a new tank entry from the tank list to the server and back under Robolectric. The test
 * builds each started activity itself from the recorded intent, and pick() hands a picker's result
 * back to the caller, so vehicle, cost type and tank station are set through the real pickers.
 * Save finishes the entry screen. XmobileService, created afterwards, sends the tank as package 43
 * (0x2B). After the acknowledge the app refetches the vehicle's tanks, which the test has already
 * replaced on the server with a PUT. tearDown pauses and stops the list, then stops the service
 * and closes the server.
 */
package ch.dornevik.xmobile.activities.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.general.CostTypesActivity;
import ch.dornevik.xmobile.activities.general.TankstationsActivity;
import ch.dornevik.xmobile.activities.general.VehiclesActivity;
import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class TanksTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;
    private ServiceController<XmobileService> service;
    /**
     * Kept as a field so tearDown can pause and stop the list screen after the test.
     */
    private ActivityController<TanksListActivity> listController;

    @After
    public void tearDown() throws Exception {
        if (listController != null) listController.pause().stop(); // leaves the event bus
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    /** Picks the row whose text holds the given text in a picker started for a result, and hands the result back. */
    private static void pick(Activity caller, Class<? extends Activity> pickerClass, int listId, String text) {
        // The caller must have started the picker just before, since the request is read as the
        // next started activity.
        Intent request = shadowOf(caller).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(pickerClass, request).setup().get();
        ListView rows = picker.findViewById(listId);
        // A one-element array lets the lambda pass the matching row index out; it stays -1 until a
        // row matches.
        int[] position = {-1};
        StandIns.waitFor(text, 10, () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                // getView with a null convertView builds a fresh row, and textOf flattens it so
                // text in any child view can match.
                if (textOf(rows.getAdapter().getView(i, null, rows)).contains(text)) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The item click sets the picker's result; passing its code and intent with the original
        // request delivers that result to the caller.
        shadowOf(rows).performItemClick(position[0]);
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Collects all text under a view, depth first, each child followed by '|'. For example, a row
     * holding TextViews 12 and BE 1234 gives 12|BE 1234|, while a single TextView returns its text
     * without a separator.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void newTankGoesOutAsPackage43AndTheListIsRefreshed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // Vehicle 12 is set both as the logged-in vehicle and as the fixed login vehicle, and the
        // list and the later refetch read tanks for vehicle 12.
        Login.setVehicleNr(12);
        Settings.setLoginVehicleFix(context, 12);

        listController = Robolectric.buildActivity(TanksListActivity.class).setup();
        TanksListActivity list = listController.get();
        ListView rows = list.findViewById(R.id.tanks_list);
        // One tank for vehicle 12 is listed before the new one is added.
        StandIns.waitFor("tanks", 10, () -> rows.getAdapter().getCount() == 1);

        // The menu item starts TanksNewActivity, which the test builds from the recorded intent.
        shadowOf(list).clickMenuItem(R.id.tanks_list_optionsmenu_new);
        TanksNewActivity tank = Robolectric.buildActivity(TanksNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        tank.findViewById(R.id.tank_vehicle_nr).performClick();
        pick(tank, VehiclesActivity.class, R.id.vehicles_list, "BE 1234");
        tank.findViewById(R.id.tanks_new_costtype_nr).performClick();
        pick(tank, CostTypesActivity.class, R.id.costtypes_list, "Diesel");
        tank.findViewById(R.id.tanks_new_tankstation_nr).performClick();
        pick(tank, TankstationsActivity.class, R.id.tankstations_list, "Hoftankstelle");
        // Picking the row that shows BE 1234 puts vehicle number 12 into the field.
        assertEquals("12", ((EditText) tank.findViewById(R.id.tank_vehicle_nr)).getText().toString());

        shadowOf(tank).clickMenuItem(R.id.tanks_new_optionsmenu_receipts);
        TanksAttachmentsActivity receipts = Robolectric.buildActivity(TanksAttachmentsActivity.class,
                shadowOf(tank).getNextStartedActivity()).setup().get();
        // After the camera button, the first file in the tanks directory for 0 gets three bytes as
        // the photo before RESULT_OK is delivered.
        receipts.findViewById(R.id.tanks_attachments_camera).performClick();
        Intent camera = shadowOf(receipts).getNextStartedActivity();
        File[] photos = FileHandler.getTanksFilesDir(context, 0).listFiles();
        Files.write(photos[0].toPath(), new byte[]{1, 2, 3});
        shadowOf(receipts).receiveResult(camera, Activity.RESULT_OK, null);
        // The returned photo appears as one attachment row.
        assertEquals(1, ((ListView) receipts.findViewById(R.id.tanks_attachments_list)).getAdapter().getCount());

        ((EditText) tank.findViewById(R.id.tanks_new_quantity)).setText("80");
        ((EditText) tank.findViewById(R.id.tanks_new_amount)).setText("150");
        ((EditText) tank.findViewById(R.id.tanks_new_km)).setText("121000");
        // Save with quantity 80, amount 150 and 121000 km finishes the entry screen.
        shadowOf(tank).clickMenuItem(R.id.tanks_new_optionsmenu_save);
        assertTrue(tank.isFinishing());

        // The office meanwhile holds both tanks; the list the app fetches after the acknowledge has them.
        put(server, "/Unterhalt/Tankungen/12", "[{\"Nr\":1,\"FahrzeugNr\":12,\"Menge\":250.0},{\"Nr\":2,\"FahrzeugNr\":12,\"Menge\":80.0}]");
        // The service is created only after the PUT, so the refetch that follows the acknowledge
        // sees both tanks.
        service = Robolectric.buildService(XmobileService.class).create();
        // 0x2B is 43. The line must carry the picked numbers and the typed values.
        String line = StandIns.received(server, "0x2B", 40);
        assertTrue(line, line.contains("\"vehicleNr\":12") && line.contains("\"costTypeNr\":1") && line.contains("\"tankstationNr\":1")
                && line.contains("\"quantity\":80.0") && line.contains("\"km\":121000") && line.contains("\"data\":3"));
        // Both tanks must be stored for vehicle 12, with none still marked isSendToServer.
        StandIns.waitFor("tanks refreshed", 10, () -> {
            List<TankModel> tanks = new TankTable(context).getAll(12);
            return tanks.size() == 2 && tanks.stream().noneMatch(TankModel::isSendToServer);
        });

        // The row names the vehicle and its licence plate.
        TextView vehicle = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tanks_list_row_vehicle);
        // The expected text has two spaces before the plate in brackets, exactly as the row shows
        // it.
        assertEquals("12 LKW 3-Achser  (BE 1234)", vehicle.getText().toString());
    }

    private static void put(DispatchServer server, String path, String json) throws Exception {
        // Sends raw JSON with PUT to the given path on the local server and fails the test unless
        // the answer is 200.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        // try-with-resources closes the body stream before getResponseCode completes the request
        // and reads the status.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
