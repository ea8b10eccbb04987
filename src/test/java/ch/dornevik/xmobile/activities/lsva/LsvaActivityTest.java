package ch.dornevik.xmobile.activities.lsva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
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

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ch.dornevik.stub.devices.ObexDevice;
import ch.dornevik.stub.devices.WebServices;
import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.lsva.LSVA;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class LsvaActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /** The screen as the toll-declaration variant of the app runs it (its own package name). */
    public static class LsvaVariantActivity extends LsvaActivity {
        @Override
        public String getPackageName() {
            return "ch.dornevik.lsva";
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private WebServices web;
    private ActivityController<LsvaVariantActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.close();
        if (web != null) web.stop();
    }

    /** The declaration service stand-in with its account, and the settings a run reads, for the toll unit at mac. */
    private void configure(String mac) throws Exception {
        web = WebServices.start(0);
        web.soapUser = "user";
        web.soapPassword = "geheim";
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The toll-unit address stored here is the same mac each test installs its unit under.
        Settings.setLsvaEmotachBluetootAddr(context, mac);
        Settings.setLsvaEmotachPin(context, "1234");
        Settings.setLsvaDeclarationServiceUrl(context, "http://localhost:" + web.port());
        Settings.setLsvaVehicleStammnr(context, "123456");
        Settings.setLsvaSftpUser(context, "user");
        Settings.setLsvaSftpPassword(context, "geheim");
    }

    @Test
    public void licenceServerRefusesAndTheActivationFails() throws Exception {
        // Only this test starts the dispatch server, and it calls no configure, so no toll unit or
        // web service exists.
        server = StandIns.server(context);
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        controller = Robolectric.buildActivity(LsvaVariantActivity.class).setup();

        TextView state = controller.get().findViewById(R.id.lsva_action_state);
        String failed = context.getString(R.string.license_activation_failed);
        // The state text is polled until it equals the failure string, since the activation answer
        // arrives asynchronously.
        StandIns.waitFor("refused licence", 30, () -> failed.contentEquals(state.getText()));
        assertFalse(Settings.isLsvaEnabled(context));
    }

    @Test
    public void declarationBehindTheLicenceCheckReachesTheTollUnitAndTheService() throws Exception {
        String mac = "00:11:22:33:44:66";
        byte[] emptyImage = "LEERES-BILD".getBytes(StandardCharsets.ISO_8859_1);
        byte[] declaration = "DEKLARATION".getBytes(StandardCharsets.ISO_8859_1);
        configure(mac);
        web.emptyImage = emptyImage;
        ObexDevice unit = ObexDevice.installTollUnit(mac, declaration);

        new LSVA(context).runDeclaration();

        // A last-declaration value above zero marks a finished run; then the unit must have
        // received the service's empty image as Image_Auftrag.bin, and the service exactly one
        // declaration equal to the bytes the unit held.
        StandIns.waitFor("declaration", 30, () -> Settings.getLastLsvaDeclaration(context) > 0);
        assertArrayEquals(emptyImage, unit.received.get("Image_Auftrag.bin"));
        assertEquals(1, web.declarations.size());
        assertArrayEquals(declaration, web.declarations.get(0));
    }

    @Test
    public void leavingTheScreenEndsARunWhoseTollUnitNeverHasTheDeclaration() throws Exception {
        String mac = "00:11:22:33:44:68";
        configure(mac);
        web.emptyImage = "LEERES-BILD".getBytes(StandardCharsets.ISO_8859_1);
        ObexDevice unit = ObexDevice.installTollUnit(mac, new byte[0]);
        // Removing Image_Meldung.bin leaves the unit with no declaration to offer, so the run
        // cannot finish by itself.
        unit.files.remove("Image_Meldung.bin");

        // Plain LsvaActivity in a local controller, not the field, so tearDown does not end it;
        // the test destroys it once the run has ended.
        ActivityController<LsvaActivity> screen = Robolectric.buildActivity(LsvaActivity.class).setup();
        StandIns.waitFor("order image put", 30, () -> unit.received.containsKey("Image_Auftrag.bin"));
        // Pausing and stopping the screen after the order image was put must end the run, seen
        // through the static LSVA.isRunning flag.
        screen.pause().stop();
        StandIns.waitFor("run ended", 10, () -> !LSVA.isRunning);
        screen.destroy();
    }

    @Test
    public void tollUnitLinkIsClosedWhenTheServiceHasNoEmptyImage() throws Exception {
        String mac = "00:11:22:33:44:67";
        configure(mac);
        // The service answers the empty-image request with NO_IMAGE, so nothing may be declared.
        web.emptyImageResult = "NO_IMAGE";
        ObexDevice.installTollUnit(mac, new byte[0]);
        // Robolectric hands every RFCOMM socket request the same socket, the one the run connects.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());

        new LSVA(context).runDeclaration();

        StandIns.waitFor("refused empty image", 30, () -> !LSVA.isRunning);
        // This socket is the one the run connected, so its disconnection shows the run closed the
        // link after the refusal.
        StandIns.waitFor("link closed", 5, () -> !socket.isConnected());
        assertEquals(0, web.declarations.size());
    }
}
