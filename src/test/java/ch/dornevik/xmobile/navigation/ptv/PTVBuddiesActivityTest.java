/*
 * Launches the buddies screen against the stub server and checks that its list shows the single
 * buddy the server returns, with the name on the first text line of the row and the coordinates on
 * the second.
 */
package ch.dornevik.xmobile.navigation.ptv;

import static org.junit.Assert.assertEquals;

import android.view.View;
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

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PTVBuddiesActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        // The server is created inside the test, so it is still null if the test failed before
        // that point.
        if (server != null) server.close();
    }

    @Test
    public void listsTheBuddiesFromTheServer() throws Exception {
        server = StandIns.server(RuntimeEnvironment.getApplication());

        PTVBuddiesActivity activity = Robolectric.buildActivity(PTVBuddiesActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.ptv_buddies_list);
        // The list fills only after the server answers, so the row count is polled for up to 30 s
        // before a row view is built from the adapter.
        StandIns.waitFor("buddies", 30, () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Keller", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("7.4474, 46.9480", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
