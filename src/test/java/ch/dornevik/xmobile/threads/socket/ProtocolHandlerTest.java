/*
 * Exercises the socket protocol between the service and the stub server. Packages the server
 * pushes are stored and acknowledged; locally queued rows go out and are deleted once
 * acknowledged; a row whose acknowledgement never arrives is sent again after a reconnect. Each
 * test starts the stub, sets its behaviour, creates the service, then polls the server's received
 * lines or the tables, and tearDown stops the service before the server closes.
 */
package ch.dornevik.xmobile.threads.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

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
import org.robolectric.shadows.ShadowLocationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.EffortOrderTypeTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.ErrorMessageTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.GPSLocationTable;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<XmobileService> service;

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    @Test
    public void pushedSettingsAndCataloguesAreStoredAndAcknowledged() throws Exception {
        server = StandIns.server(context);
        // Insertion order is kept, so the settings are pushed in the order written here.
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("AnmeldungFahrzeug", "true");
        settings.put("IntervallKeepAlive", "45");
        // These are pushed before the service exists; the checks below rely on them being
        // delivered once the service connects.
        server.pushSettings(settings);
        server.push(JsonParser.parseString("{\"package\":\"Efforts\",\"version\":4,\"efforts\":["
                + "{\"nr\":10,\"title\":\"Transport\",\"unit\":\"h\",\"orderTypes\":\"MU;;TR\"}]}").getAsJsonObject());
        server.push(JsonParser.parseString("{\"package\":\"OrderTypes\",\"version\":2,\"orderTypes\":["
                + "{\"code\":\"MU\",\"name\":\"Mulden\",\"repeatable\":true}]}").getAsJsonObject());

        service = Robolectric.buildService(XmobileService.class).create();

        // Only this one acknowledgement is awaited, and the checks that follow read Settings and
        // tables without waiting.
        StandIns.received(server, "0xC8 Acknowledge {\"type\":\"0x7A\"", 30);
        assertTrue(Settings.isLoginVehicle(context));
        assertEquals(45, Settings.getIntervalKeepAlive(context));
        assertEquals("Transport", new EffortTable(context).get(10).getTitle());
        // The order types MU;;TR give two links, MU and TR; the empty entry between the semicolons
        // adds none.
        assertEquals(2, new EffortOrderTypeTable(context).get(null).size());
        assertEquals(4, Settings.getVersionLeistungen(context));
        assertTrue(new OrderTypesTable(context).getWithCode("MU").isOrderRepeatable());
        assertEquals(2, Settings.getVersionAuftragsarten(context));
    }

    @Test
    public void gpsFixesGoOutAsOneBatchAndAreDeletedOnTheAcknowledge() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission and an enabled GPS provider let the service register for location
        // updates, and the wait below confirms that it did.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server = StandIns.server(context);

        service = Robolectric.buildService(XmobileService.class).create();

        // A fix simulated before any listener is registered would reach no one.
        StandIns.waitFor("GPS listener", 30, () -> !locationManager.getLocationUpdateListeners().isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(7.25);
        location.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(location);

        String gps = StandIns.received(server, "0x01 GPS", 30);
        // Coordinates are sent as integers in millionths of a degree: 47.5 becomes 47500000 and
        // 7.25 becomes 7250000.
        assertTrue(gps, gps.contains("\"latitude\":47500000") && gps.contains("\"longitude\":7250000"));
        // Reading up to 50 rows is enough to see that the acknowledged batch left the table empty.
        StandIns.waitFor("GPS rows deleted", 10, () -> new GPSLocationTable(context).getLocations(50).isEmpty());
    }

    @Test
    public void aRowWithoutAcknowledgeStaysAndIsSentAgainAfterTheReconnect() throws Exception {
        server = StandIns.server(context);
        // The stub is set to drop the link before acknowledging 0x0B packages, so the stored row
        // goes out without being acknowledged.
        server.dropBeforeAcknowledge(0x0B);
        new ErrorMessageTable(context).insert("Drucker nicht erreichbar");

        service = Robolectric.buildService(XmobileService.class).create();

        StandIns.received(server, "0x0B ErrorMessage", 30);
        StandIns.waitFor("second error package after reconnect", 30,
                () -> server.getReceived().stream().filter(l -> l.startsWith("0x0B ErrorMessage")).count() == 2);
        // Two Initialization packages show that the service connected again between the two
        // sendings.
        assertEquals(2, server.getReceived().stream().filter(l -> l.startsWith("0x06 Initialization")).count());
        // Every 0x0B line carries the same stored message, so the resend is the kept row and not a
        // new one.
        assertTrue(server.getReceived().stream().filter(l -> l.startsWith("0x0B")).allMatch(l -> l.contains("Drucker nicht erreichbar")));
        // The row only disappears after an acknowledgement, which shows the second sending was
        // acknowledged on the new link.
        StandIns.waitFor("error row deleted", 10, () -> new ErrorMessageTable(context).getErrorMessages(50).isEmpty());
    }
}
