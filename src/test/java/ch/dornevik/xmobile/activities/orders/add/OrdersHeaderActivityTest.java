/*
 * Lists the order headers the stub server returns and checks that a header dated outside the last
 * seven days opens nothing. It then moves that same header object to today and follows the editor
 * until it posts the change for order 5001 and finishes.
 */
package ch.dornevik.xmobile.activities.orders.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.module.order.models.OrderHeaderModel;

/** The office's order headers read over HTTP, one of them changed through OrderHeaderEditActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrdersHeaderActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void headersAreListedAndAChangeIsPosted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);

        OrdersHeaderActivity activity = Robolectric.buildActivity(OrdersHeaderActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.orders_header_list);
        // The list fills asynchronously, so the test polls until exactly one header is in the
        // adapter.
        StandIns.waitFor("headers", 20, () -> list.getAdapter().getCount() == 1);
        OrderHeaderModel header = (OrderHeaderModel) list.getAdapter().getItem(0);
        assertEquals(5001, header.getNr());

        // only headers of the last seven days open the editor; the sample's date lies further back
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // today at midnight: within the seven days, and not after the sample's end time at any hour of the run
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // The header is the adapter's own object, so the next click sees the new start time
        // without reloading the list.
        header.setTimeFrom(today.getTimeInMillis());
        // getView with a null convertView builds a fresh row view to pass as the clicked item.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderHeaderEditActivity.class.getName(), edit.getComponent().getClassName());

        // The editor is built from the intent the list started, so it edits the header picked
        // above.
        OrderHeaderEditActivity editActivity = Robolectric.buildActivity(OrderHeaderEditActivity.class, edit).setup().get();
        shadowOf(editActivity).clickMenuItem(R.id.order_header_edit_optionsmenu_save);
        // The path carries the header's nr 5001, and the body must include the two fields asserted
        // next.
        String posted = StandIns.received(server, "POST /Auftrag/Aenderung/5001", 20);
        assertTrue(posted, posted.contains("\"FahrzeugNr\":0") && posted.contains("\"AnGeraetUebermitteln\":false"));
        // Finishing is polled for rather than checked at once, as it does not happen within the
        // save click.
        StandIns.waitFor("editor closed", 20, editActivity::isFinishing);
    }
}
