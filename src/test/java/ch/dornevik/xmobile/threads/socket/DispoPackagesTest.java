/*
 * Checks how the service stores the dispo packages the stub server pushes. Each test connects a
 * real service, waits until the device id is stored, then pushes JSON packages one at a time and
 * waits after each for the matching acknowledgement before it reads the tables directly. Tour,
 * station and order ids differ between the tests so that data left by one test cannot satisfy the
 * checks of another.
 */
package ch.dornevik.xmobile.threads.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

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

import java.util.List;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;
import ch.dornevik.xmobile.module.dispo.enums.TourState;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

/** The dispo packages the server pushes: tours, dispo efforts (0xCF) and dispo times (0xCE). */
@RunWith(RobolectricTestRunner.class)
public class DispoPackagesTest {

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

    /**
     * A stored device id of 1 marks the initial exchange as done, so packages pushed after it
     * reach a connected service.
     */
    private void connect() throws Exception {
        server = StandIns.server(context);
        service = Robolectric.buildService(XmobileService.class).create();
        StandIns.waitFor("device id", 30, () -> Settings.getDeviceId(context) == 1);
    }

    /**
     * acknowledges is the running total of acknowledgements of that type, not the count for this
     * push, so a second push of the same type waits for 2. Only the start of each line is matched,
     * so any acknowledgement whose JSON begins with that type is counted.
     */
    private void push(String json, String type, int acknowledges) {
        server.push(JsonParser.parseString(json).getAsJsonObject());
        StandIns.waitFor("acknowledge of " + type, 30, () -> server.getReceived().stream()
                .filter(line -> line.startsWith("0xC8 Acknowledge {\"type\":\"" + type + "\"")).count() == acknowledges);
    }

    /** A tour of one station, by tour id (each test its own: the app's database outlives a test), station id, order id and state. */
    private static final String TOUR = "{\"package\":\"DispoTour\",\"tourId\":%1$d,\"command\":\"ADD\",\"nr\":77,\"state\":0,"
            + "\"stations\":[{\"stationId\":%2$d,\"position\":1,\"movementType\":\"L\",\"dispoOrderServerId\":%3$d,"
            + "\"state\":%4$d,\"serverId\":%3$d,\"nr\":11,"
            + "\"efforts\":[{\"serverId\":31,\"nr\":5,\"position\":1,\"title\":\"Transport\",\"quantity\":1.5}]}]}";

    /** The pushed lists replace those of the dispo order and of the tour, which is found by the server's tour id. */
    @Test
    public void pushedDispoEffortsAndTimesReplaceThoseOfTheirOrderAndTour() throws Exception {
        connect();
        // Tour 501 with station 9001, dispo order 7001 (which also fills the station's serverId)
        // and station state 15; tour packages are acknowledged with type 0x7B.
        push(String.format(TOUR, 501, 9001, 7001, 15), "0x7B", 1);
        // the times package names the tour by the server's tour id (501), not by the tour's row id
        String times = "{\"package\":\"DispoTimes\",\"tourId\":501,\"times\":[{\"stationId\":9001,\"type\":3,"
                + "\"startTime\":\"2026-12-17 07:00:00\",\"endTime\":\"2026-12-17 07:20:00\",\"note\":\"Stau\"}]}";
        // The same times package is sent twice; a single stored row afterwards shows that the
        // second list replaced the first instead of adding to it.
        push(times, "0xCE", 1);
        push(times, "0xCE", 2);
        List<DispoTimesModel> tourTimes = new DispoTimesTable(context).getAllOfATour(501);
        assertEquals(1, tourTimes.size());
        // The type 3 in the JSON is read back as WAITTIME.
        assertEquals(TimeTypeDispo.WAITTIME, tourTimes.get(0).getType());
        assertEquals("Stau", tourTimes.get(0).getNote());

        push("{\"package\":\"DispoEfforts\",\"dispoOrderServerId\":7001,\"efforts\":[{\"serverId\":33,\"position\":2,"
                + "\"nr\":8,\"title\":\"Warten\",\"unit\":\"h\",\"quantity\":0.5}]}", "0xCF", 1);
        // The dispo order is found by its server id 7001; the tour had given it one effort (server
        // id 31), so a single row titled Warten shows the list was replaced.
        List<DispoEffortModel> efforts = new DispoEffortTable(context).getAll(new DispoOrderTable(context).getWithServerId(7001));
        assertEquals(1, efforts.size());
        assertEquals("Warten", efforts.get(0).getTitle());
        assertEquals(0.5f, efforts.get(0).getQuantity(), 0.001f);
    }

    /** A tour whose stations are all done arrives done; a DELETE removes the tour with its stations. */
    @Test
    public void tourWithEveryStationDoneArrivesDoneAndDeleteRemovesIt() throws Exception {
        connect();
        // The tour is sent with state 0 and its only station with state 99, yet the tour is read
        // back as done.
        push(String.format(TOUR, 502, 9002, 7002, 99), "0x7B", 1);
        assertEquals(TourState.STATE_DONE, new DispoTourTable(context).getWithDispoTourId(502).getState());

        // This is the second tour acknowledgement in this test, hence a count of 2.
        push("{\"package\":\"DispoTour\",\"tourId\":502,\"command\":\"DELETE\"}", "0x7B", 2);
        assertNull(new DispoTourTable(context).getWithDispoTourId(502));
        // The station rows are looked up by the same tour id 502 and must all be gone.
        assertEquals(0, new DispoTourStationTable(context).getAllOfTour(502).size());
    }
}
