package ch.dornevik.xmobile.activities.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.TimeTypeTable;

@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    /** Opens a picker, waits for its rows from the server, filters them away and back, taps the first row; null if all went well. */
    private static String pick(Context context, Class<? extends Activity> picker, int listId, int searchId, Intent extras) {
        // The per-picker extras are merged on top of the fixed "req" extra, so pickers that need a
        // parent key, such as a customer number, receive it here.
        Intent intent = new Intent(context, picker).putExtra("req", 7).putExtras(extras);
        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        ListView rows = activity.findViewById(listId);
        EditText search = activity.findViewById(searchId);
        try {
            // A wait that runs out throws an AssertionError, which the catch below turns into this
            // picker's failure message instead of ending the whole test.
            StandIns.waitFor("rows", 10, () -> rows.getAdapter().getCount() > 0);
            int all = rows.getAdapter().getCount();
            // A search text no row is expected to match must empty the list, and clearing it must
            // bring back exactly the count loaded before, for example 3 rows, then 0, then 3
            // again.
            search.setText("zzzz");
            StandIns.waitFor("filtered", 5, () -> rows.getAdapter().getCount() == 0);
            search.setText("");
            StandIns.waitFor("unfiltered", 5, () -> rows.getAdapter().getCount() == all);
            if (picker == PackageItemsStockActivity.class) {
                return null; // a stock overview: nothing is chosen from it
            }
            shadowOf(rows).performItemClick(0);
        } catch (AssertionError e) {
            return picker.getSimpleName() + ": " + e.getMessage();
        }
        Intent result = shadowOf(activity).getResultIntent();
        // The key is looked up under "id", then "Id", then the int extra "Nr", each lookup serving
        // as the default of the one before, so a result holding only Nr 5 yields 5; a missing
        // result, a code other than OK or a key of zero or less counts as a failure.
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK || result == null
                || result.getLongExtra("id", result.getLongExtra("Id", result.getIntExtra("Nr", 0))) <= 0) {
            return picker.getSimpleName() + ": no chosen row returned " + (result != null ? result.getExtras() : null);
        }
        return null;
    }

    @Test
    public void pickersFillFromServerFilterAndReturnTheChosenRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);

        List<String> failures = new ArrayList<>();
        // One row per picker: screen class, list view id, search field id and the extras it needs;
        // the construction-area and stock pickers are given customer number 1.
        Object[][] pickers = {
                {CustomersActivity.class, R.id.customers_list, R.id.customer_list_search, new Intent()},
                {ConstructionAreasActivity.class, R.id.constructionareas_list, R.id.constructionareas_list_search, new Intent().putExtra("customerNr", 1)},
                {DumpsActivity.class, R.id.dumps_list, R.id.dumps_list_search, new Intent()},
                {EffortsActivity.class, R.id.efforts_list, R.id.efforts_list_search, new Intent()},
                {MandatorsActivity.class, R.id.mandators_list, R.id.mandators_list_search, new Intent()},
                {MaterialTypesActivity.class, R.id.materialtypes_list, R.id.materialtypes_list_search, new Intent()},
                {OrderVariantsActivity.class, R.id.order_variants_list, R.id.order_variants_list_search, new Intent()},
                {PackageItemsActivity.class, R.id.packageitems_list, R.id.packageitems_list_search, new Intent()},
                {PackageItemsStockActivity.class, R.id.packageitemsstock_list, R.id.packageitemsstock_list_search, new Intent().putExtra("customerNr", 1)},
                {PersonsActivity.class, R.id.persons_list, R.id.persons_list_search, new Intent()},
                {ProjectsActivity.class, R.id.projects_list, R.id.projects_list_search, new Intent()},
                {SkipsActivity.class, R.id.skips_list, R.id.skips_list_search, new Intent()},
                {TankstationsActivity.class, R.id.tankstations_list, R.id.tankstations_list_search, new Intent()},
                {CostTypesActivity.class, R.id.costtypes_list, R.id.costtypes_list_search, new Intent()},
                {TimeTypesActivity.class, R.id.timetypes_list, R.id.timetypes_list_search, new Intent()},
                {VehiclesActivity.class, R.id.vehicles_list, R.id.vehicles_list_search, new Intent()},
        };
        // Failures are collected instead of asserted one by one, so a broken picker does not hide
        // problems in the pickers after it.
        for (Object[] picker : pickers) {
            @SuppressWarnings("unchecked")
            String failure = pick(context, (Class<? extends Activity>) picker[0], (int) picker[1], (int) picker[2], (Intent) picker[3]);
            if (failure != null) failures.add(failure);
        }
        // The assertion message lists every failed picker, one per line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void timeTypeTappedInTheFilteredListIsTheOneReturned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);

        TimeTypesActivity activity = Robolectric.buildActivity(TimeTypesActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.timetypes_list);
        // Three time types come from the server, and the search text below matches just one of
        // them.
        StandIns.waitFor("rows", 10, () -> rows.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.timetypes_list_search)).setText("Ferien");
        StandIns.waitFor("filtered", 5, () -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        // The returned Id must be that of the stored time type that get(3) returns, so the tap at
        // position 0 has to resolve against the filtered rows.
        assertEquals(new TimeTypeTable(context).get(3).getId(), shadowOf(activity).getResultIntent().getLongExtra("Id", 0));
    }

    @Test
    public void newCustomerAndConstructionAreaArePostedAndStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);

        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class).setup().get();
        // The add menu item starts the add screen; the test builds that screen from the intent the
        // picker started, so it gets the same extras.
        shadowOf(customers).clickMenuItem(R.id.customers_optionsmenu_add);
        CustomerAddActivity customer = Robolectric.buildActivity(CustomerAddActivity.class,
                shadowOf(customers).getNextStartedActivity()).setup().get();
        ((EditText) customer.findViewById(R.id.customer_add_name)).setText("Muster Transporte");
        ((EditText) customer.findViewById(R.id.customer_add_city)).setText("Thun");
        shadowOf(customer).clickMenuItem(R.id.customer_add_optionsmenu_save);
        // Saving posts the customer as JSON with the typed values under the keys Name and Ort; the
        // test waits for that request before checking its body.
        String posted = StandIns.received(server, "POST /Kunden/Add", 10);
        assertTrue(posted, posted.contains("\"Name\":\"Muster Transporte\"") && posted.contains("\"Ort\":\"Thun\""));
        // The add screen finishing is taken as the sign the save completed, and the customer table
        // is checked only after it.
        StandIns.waitFor("customer stored", 10, customer::isFinishing);
        assertTrue(new CustomerTable(context).getAll().stream().anyMatch(c -> c.getName().equals("Muster Transporte")));

        ConstructionAreasActivity areas = Robolectric.buildActivity(ConstructionAreasActivity.class,
                new Intent(context, ConstructionAreasActivity.class).putExtra("customerNr", 1)).setup().get();
        shadowOf(areas).clickMenuItem(R.id.constructionareas_optionsmenu_add);
        ConstructionAreaAddActivity area = Robolectric.buildActivity(ConstructionAreaAddActivity.class,
                shadowOf(areas).getNextStartedActivity()).setup().get();
        ((EditText) area.findViewById(R.id.constructionarea_add_name)).setText("Umbau Bahnhof");
        shadowOf(area).clickMenuItem(R.id.constructionarea_add_optionsmenu_save);
        posted = StandIns.received(server, "POST /Baustellen/Add", 10);
        assertTrue(posted, posted.contains("\"KundenNr\":1") && posted.contains("\"Name\":\"Umbau Bahnhof\""));
        StandIns.waitFor("construction area stored", 10, area::isFinishing);
        assertTrue(new ConstructionAreaTable(context).getAll().stream().anyMatch(a -> a.getName().equals("Umbau Bahnhof")));
    }
}
