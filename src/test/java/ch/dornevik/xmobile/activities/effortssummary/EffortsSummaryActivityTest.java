/*
 * Checks that the efforts summary screen lists one day's efforts for vehicle 12. The vehicle is
 * set in the settings before the activity is built. The test waits for the HTTP answer to fill the
 * adapter, then checks the number, title and quantity of the single row.
 */
package ch.dornevik.xmobile.activities.effortssummary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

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
import ch.dornevik.xmobile.module.order.models.EffortSummaryModel;
import ch.dornevik.xmobile.transfer.Settings;

/** One day's efforts of the logged-in vehicle from the server's HTTP answer. */
@RunWith(RobolectricTestRunner.class)
public class EffortsSummaryActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void listsTheDaysEffortsOfTheVehicle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // Set before buildActivity, so the vehicle is already in the settings when setup() runs
        // the activity.
        Settings.setLoginVehicleFix(context, 12);

        EffortsSummaryActivity activity = Robolectric.buildActivity(EffortsSummaryActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.efforts_summary_list);
        // The adapter count turns to 1 only once the server's answer has been loaded, so the wait
        // is for that answer.
        StandIns.waitFor("efforts", 20, () -> list.getAdapter().getCount() == 1);
        EffortSummaryModel effort = (EffortSummaryModel) list.getAdapter().getItem(0);
        assertEquals(101, effort.getNr());
        assertEquals("Transport", effort.getTitle());
        // The float quantity is compared within 0.001, so rounding in the parsed value does not
        // fail the test.
        assertEquals(2.5f, effort.getQuantity(), 0.001f);
    }
}
