package ch.dornevik.xmobile.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.LoginTable;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Application context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<XmobileService> service;

    @Before
    public void setUp() throws Exception {
        // Login holds its vehicle number and last result statically, so both are reset before each
        // test to keep one test's outcome from leaking into the next.
        Login.setVehicleNr(0);
        Login.setLastResult(0);
        // Vehicle login is switched on in the settings for every test here.
        Settings.setLoginVehicle(context, true);
        server = StandIns.server(context);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the service before closing the server it talks to.
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    /**
     * Builds a login screen from the given intent, types the vehicle number and presses login.
     */
    private void login(Intent intent, String vehicleNr) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_vehicle_nr)).setText(vehicleNr);
        activity.findViewById(R.id.login_login).performClick();
    }

    @Test
    public void observerOpensTheLoginAndTheAcceptedAnswerLogsTheVehicleIn() {
        service = Robolectric.buildService(XmobileService.class).create();

        Intent[] opened = new Intent[1];
        // Started activities are drained until one targets LoginActivity; others are skipped, and
        // the one-element array lets the lambda keep the matching intent.
        StandIns.waitFor("login screen", 30, () -> {
            Intent next = shadowOf(context).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        login(opened[0], "42");

        String login = StandIns.received(server, "0x09 Login", 30);
        assertTrue(login, login.contains("\"vehicleNr\":\"42\""));
        // The login passes through the login table, whose rows are gone once the answer has been
        // handled, so the vehicle checks wait for an empty table.
        StandIns.waitFor("login row answered", 10, () -> new LoginTable(context).countRecords() == 0);
        assertEquals(42, Login.getVehicleNr());
        assertEquals(42, Settings.getLastLoginFahrzeugNr(context));
    }

    @Test
    public void refusedLoginLeavesNoVehicleAndTheScreenTellsWhy() {
        // Refusal code 1 is expected back unchanged from Login.getLastResult().
        server.setLoginResult(1);
        login(new Intent(context, LoginActivity.class), "42");

        // The service is created only after the login was entered, so it has to pick up the
        // pending login when it starts.
        service = Robolectric.buildService(XmobileService.class).create();

        StandIns.waitFor("login row answered", 30, () -> new LoginTable(context).countRecords() == 0);
        assertEquals(1, Login.getLastResult());
        assertEquals(0, Login.getVehicleNr());
        assertEquals(0, Settings.getLastLoginFahrzeugNr(context));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String introduction = ((TextView) again.findViewById(R.id.login_introduction)).getText().toString();
        // The reopened screen ends its introduction with the inactive-vehicle text and refills the
        // last typed number.
        assertTrue(introduction, introduction.endsWith(context.getString(R.string.vehicle_is_inactive)));
        assertEquals("42", ((EditText) again.findViewById(R.id.login_vehicle_nr)).getText().toString());
    }
}
