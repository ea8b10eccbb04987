package ch.dornevik.xmobile.activities.general;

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
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class CustomersActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void pickerFillsItsTableAndListFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // the socket link found no TLS on this server
        Settings.setTLS(context, false);

        CustomersActivity activity = Robolectric.buildActivity(CustomersActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.customers_list);
        // The list fills asynchronously, so the test polls until it shows three rows or the wait
        // of 30 runs out; only then is the table count of three checked, which shows the rows were
        // stored and not only displayed.
        StandIns.waitFor("customers", 30, () -> list.getAdapter().getCount() == 3);
        assertEquals(3, new CustomerTable(context).getAll().size());
    }
}
