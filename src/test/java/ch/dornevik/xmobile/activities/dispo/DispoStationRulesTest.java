/*
 * Checks three rules of a station's screens against a fresh database for each test. The first rule
 * is that completing an unloading station without a signature gives the "without signature" state
 * and a done tour. The second is that the wait and pause menu items appear only after the station
 * is started. The third is that the package item list reloads when the changed-items event fires.
 * Each test seeds its own tour, dispo order and station through station(), opens the real activity
 * with Robolectric and drives its views directly.
 */
package ch.dornevik.xmobile.activities.dispo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.module.dispo.enums.MovementType;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.enums.TourState;
import ch.dornevik.xmobile.module.dispo.views.StateButton;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;

/** The rules a station's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DispoStationRulesTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * Every table and intent in these tests is built on this one application context, so the
     * activities read the rows the test inserted.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Static, so it keeps counting across the fresh instance JUnit makes for each test method. For
     * example, the first call gives tour 601, order 8001 and station 9101, and the second gives
     * 602, 8002 and 9102.
     */
    private static int next = 0;

    /**
     * Inserts the tour in STATE_TODO, then the dispo order, then one unloading station at position
     * 1 that points at both through tourId and dispoOrderServerId. The parents go in first because
     * the station refers to them.
     */
    private DispoTourStationModel station(StationState state) {
        next++;
        DispoTourModel tour = new DispoTourModel();
        tour.setTourId(600 + next);
        tour.setState(TourState.STATE_TODO);
        new DispoTourTable(context).insert(tour);
        DispoOrderModel order = new DispoOrderModel();
        order.setServerId(8000 + next);
        new DispoOrderTable(context).insert(order);
        DispoTourStationModel station = new DispoTourStationModel();
        station.setTourId(600 + next);
        station.setStationId(9100 + next);
        station.setPosition(1);
        station.setMovementType(MovementType.UNLOAD);
        station.setDispoOrderServerId(8000 + next);
        station.setState(state);
        // The row id returned by insert is kept on the model because details() passes it as the
        // intent extra that selects the station.
        station.setId(new DispoTourStationTable(context).insert(station));
        return station;
    }

    /**
     * setup() takes the activity through its lifecycle up to resumed, so the state buttons and
     * menu exist when the test reads them.
     */
    private DispoStationDetailsActivity details(DispoTourStationModel station) {
        return Robolectric.buildActivity(DispoStationDetailsActivity.class, new Intent(context, DispoStationDetailsActivity.class)
                .putExtra(DispoStationDetailsActivity.INTENT_DISPO_STATION_ID, station.getId())).setup().get();
    }

    /** An unloading station completed without a customer signature is done "without signature", and its tour is done. */
    @Test
    public void unloadingStationWithoutSignatureCompletesWithoutSignature() {
        DispoTourStationModel station = station(StationState.ABLADEAUFTRAG_ABGESCHLOSSEN);
        DispoStationDetailsActivity details = details(station);
        // The state buttons sit in the first child row of the wrapper. The test takes the last
        // button of that row, and the next line checks that it shows the "complete order" text.
        ViewGroup row = (ViewGroup) ((ViewGroup) details.findViewById(R.id.dispo_stationdetails_state_buttons_wrapper)).getChildAt(0);
        StateButton complete = (StateButton) row.getChildAt(row.getChildCount() - 1);
        assertEquals(details.getString(R.string.complete_order), complete.getText().toString());
        complete.performClick();

        // The station is read back by its station id, not from the model the test holds, so the
        // asserted state is the one the click wrote to the table.
        assertEquals(StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT, new DispoTourStationTable(context).getWithStationId(station.getStationId()).getState());
        assertEquals(TourState.STATE_DONE, new DispoTourTable(context).getWithDispoTourId(station.getTourId()).getState());
        // isFinishing shows that the same click also closed the details screen.
        assertTrue(details.isFinishing());
    }

    /** Wait and pause are offered while the station is being worked on, not before it is started. */
    @Test
    public void waitAndPauseOnlyWhileTheStationIsWorkedOn() {
        DispoTourStationModel station = station(StationState.GELESEN);
        DispoStationDetailsActivity details = details(station);
        // A new RoboMenu is filled through onCreateOptionsMenu so that its visibility reflects the
        // station's current state. It is built again after the click because the first menu keeps
        // the visibility from before the start.
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.dispo_station_optionsmenu_waittime).isVisible());

        ViewGroup row = (ViewGroup) ((ViewGroup) details.findViewById(R.id.dispo_stationdetails_state_buttons_wrapper)).getChildAt(0);
        // This relies on the start button being first in the row for a GELESEN station. A
        // different button order would make this click something else.
        row.getChildAt(0).performClick(); // start
        menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.dispo_station_optionsmenu_waittime).isVisible());
        assertTrue(menu.findItem(R.id.dispo_station_optionsmenu_pause).isVisible());
    }

    /** The package items list reloads when the socket posts OrderPackageItemsChangedEvent. */
    @Test
    public void packageItemsListReloadsOnTheSocketsEvent() throws Exception {
        StandIns.server(context).close(); // settings pointing at a server, which answers no more
        // The dispo order's server id keys the package items screen, together with the DISPO_ORDER
        // origin passed below.
        int order = station(StationState.GELESEN).getDispoOrderServerId();
        OrderPackageItemsActivity activity = Robolectric.buildActivity(OrderPackageItemsActivity.class,
                new Intent(context, OrderPackageItemsActivity.class)
                        .putExtra("orderOrigin", OrderOrigin.DISPO_ORDER.getValue())
                        .putExtra("orderId", order)).setup().get();
        View progress = activity.findViewById(R.id.order_packageitem_list_progress);
        // The test waits, with a limit of 20, until the progress view is gone, meaning the request
        // has ended. Only then is the empty list a settled result rather than one still loading.
        StandIns.waitFor("the list's request", 20, () -> progress.getVisibility() == View.GONE);
        ListView list = activity.findViewById(R.id.order_packageitem_list);
        assertEquals(0, list.getAdapter().getCount());

        OrderPackageItemModel item = new OrderPackageItemModel();
        item.setOrderOrigin(OrderOrigin.DISPO_ORDER);
        item.setOrderId(order);
        item.setNr(1);
        item.setProductTitle("Palette");
        new OrderPackageItemTable(context).insert(item);
        // The item is written only to the local table, so the count can reach 1 only if the event
        // makes the list reload from that table. Idling the main looper runs the posted reload
        // before the assertion.
        BroadcastHandler.fireOrderPackageItemsChangedEvent(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
