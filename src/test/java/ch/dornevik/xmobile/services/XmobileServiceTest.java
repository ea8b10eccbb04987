/*
 * Starts the service against the stub server and checks its first exchange: an initialization
 * package carrying the expected identifier, the device id 1 stored in Settings, and then a
 * keep-alive package. tearDown stops the service and its threads before it closes the server.
 */
package ch.dornevik.xmobile.services;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class XmobileServiceTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;
    private ServiceController<XmobileService> service;

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    @Test
    public void serviceConnectsStoresTheDeviceIdAndKeepsAlive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // seconds after the last byte from the server
        Settings.setIntervallKeepAlive(context, 1);

        service = Robolectric.buildService(XmobileService.class).create();

        String init = StandIns.received(server, "0x06", 30);
        assertTrue(init, init.contains("350000000000001"));
        StandIns.waitFor("device id", 10, () -> Settings.getDeviceId(context) == 1);
        // With an interval of 1 s, a keep-alive package is expected well within the 10 s wait.
        StandIns.received(server, "0xC9 KeepAlive", 10);
    }
}
