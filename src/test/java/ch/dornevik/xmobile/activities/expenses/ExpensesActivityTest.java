/*
 * Tests the expenses screens against a DispatchServer. One test creates an expense with a type,
 * quantity, note and photo and watches XmobileService send the queued row. Another opens an
 * expense of the server, which must be read-only, and a third shows that a person with expenses
 * turned off gets no list. setUp enables expenses, fixes driver 5 and empties the expense and
 * person tables. openList() follows ExpensesActivity to that driver's list. Each screen is built
 * from the intent the previous one started, and activity results are handed back by hand.
 */
package ch.dornevik.xmobile.activities.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class ExpensesActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    /**
     * Built only by the first test, so it stays null in the others when tearDown passes it to
     * ServiceStop.
     */
    private ServiceController<XmobileService> service;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server(context);
        Settings.setExpenses(context, true);
        Settings.setLoginDriverFix(context, 5);
        // Emptying both tables makes the counts below start from nothing, such as exactly one
        // queued expense. It also means no person row exists unless a test inserts one.
        new ExpenseTable(context).deleteAll();
        new PersonTable(context).deleteAll();
        // FileProvider caches the files folder of the first test of this JVM; each test has its own folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Clearing the map through reflection on the private static field makes FileProvider build
        // a new entry for this test's folder on its next use.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        server.close();
    }

    /** The menu tile's start: without multi-person recording it forwards to the list of the fixed driver. */
    private ExpensesListActivity openList() {
        ExpensesActivity start = Robolectric.buildActivity(ExpensesActivity.class, new Intent(context, ExpensesActivity.class)).setup().get();
        // The start screen finishes itself at once and forwards the fixed driver, 5, as personNr.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(5, next.getIntExtra("personNr", 0));
        return Robolectric.buildActivity(ExpensesListActivity.class, next).setup().get();
    }

    @Test
    public void newExpenseWithTypeAndPhotoGoesOutAsPackage36() throws Exception {
        ExpensesListActivity list = openList();
        ExpandableListView days = list.findViewById(R.id.expenses_list);
        // Waits until the server's answer gives one day group, which must hold one expense.
        StandIns.waitFor("expenses of the server", 10, () -> days.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, days.getExpandableListAdapter().getChildrenCount(0));

        shadowOf(list).clickMenuItem(R.id.expenses_list_optionsmenu_new);
        ExpensesNewActivity activity = Robolectric.buildActivity(ExpensesNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.expenses_new_type_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ExpenseTypesActivity types = Robolectric.buildActivity(ExpenseTypesActivity.class, request.intent).setup().get();
        ListView typeRows = types.findViewById(R.id.expense_types_list);
        StandIns.waitFor("expense types", 10, () -> typeRows.getAdapter().getCount() == 2);
        // The type with nr 1 may come back at either position, so its row is chosen by nr rather
        // than by index. Choosing it fills in "Mittagessen".
        int position = ((ExpenseTypeModel) typeRows.getAdapter().getItem(0)).getNr() == 1 ? 0 : 1;
        typeRows.performItemClick(typeRows.getAdapter().getView(position, null, typeRows), position, position);
        // The types screen's result code and intent are forwarded as the new-expense screen's
        // activity result, which is how the type reaches it.
        shadowOf(activity).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("Mittagessen", ((EditText) activity.findViewById(R.id.expenses_new_type_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.expenses_new_quantity)).setText("2");
        // Quantity 2 times the type's valuation of 15 gives an amount of 30. The expected text is
        // formatted with two decimals through Helper.floatToString, the same way the screen
        // formats it.
        assertEquals(Helper.floatToString(30f, 2), ((EditText) activity.findViewById(R.id.expenses_new_amount)).getText().toString());
        ((EditText) activity.findViewById(R.id.expenses_new_note)).setText("Baustelle Chur");

        shadowOf(activity).clickMenuItem(R.id.expenses_new_optionsmenu_receipts);
        ExpensesAttachmentsActivity attachments = Robolectric.buildActivity(ExpensesAttachmentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        attachments.findViewById(R.id.expenses_files_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(attachments).getNextStartedActivityForResult();
        // The camera click has already created an empty file in the folder of expense id 0, which
        // has no saved row yet. Writing four characters makes that file non-empty.
        File photo = FileHandler.getExpensesFilesDir(context, 0L).listFiles()[0];
        FileUtils.writeStringToFile(photo, "JPEG", StandardCharsets.ISO_8859_1);
        shadowOf(attachments).receiveResult(camera.intent, Activity.RESULT_OK, null);

        shadowOf(activity).clickMenuItem(R.id.expenses_new_optionsmenu_save);
        // Saving closes the screen and queues exactly one row. It also moves the photo from folder
        // 0 into the folder of the new row's id, which the next lines check.
        assertTrue(activity.isFinishing());
        List<ExpenseModel> queued = new ExpenseTable(context).getSendToServer();
        assertEquals(1, queued.size());
        long id = queued.get(0).getId();
        assertTrue(new File(FileHandler.getExpensesFilesDir(context, id), photo.getName()).exists());

        // The service is created only after the row is queued, so the line it sends is this new
        // expense.
        service = Robolectric.buildService(XmobileService.class).create();
        String line = StandIns.received(server, "0x24", 30);
        assertTrue(line, line.contains("\"personNr\":5") && line.contains("\"type\":1") && line.contains("\"quantity\":2.0")
                && line.contains("\"valuation\":15.0") && line.contains("\"amount\":30.0") && line.contains("\"note\":\"Baustelle Chur\"")
                && line.contains("\"name\":\"" + photo.getName() + "\"") && line.contains("\"data\":4"));
        // Acknowledged with the server's number, the row leaves the queue (the open list then reloads it from HTTP).
        // The handler deletes the attachments just after it updates the row.
        StandIns.waitFor("acknowledge", 10, () -> new ExpenseTable(context).getSendToServer().isEmpty()
                && FileHandler.getExpensesFilesDir(context, id).list().length == 0);
        assertFalse(FileHandler.getExpensesFilesDir(context, id).list().length > 0);
    }

    @Test
    public void expenseOfTheServerOpensReadOnly() {
        ExpensesListActivity list = openList();
        ExpandableListView days = list.findViewById(R.id.expenses_list);
        StandIns.waitFor("expenses of the server", 10, () -> days.getExpandableListAdapter().getGroupCount() == 1);
        // After the group is expanded, flat position 0 is the day header and position 1 is its
        // first expense.
        days.expandGroup(0);
        days.performItemClick(days, 1, 0);
        ExpensesNewActivity activity = Robolectric.buildActivity(ExpensesNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // The server's expense has an amount of 15, shown with two decimals.
        assertEquals(Helper.floatToString(15f, 2), ((EditText) activity.findViewById(R.id.expenses_new_amount)).getText().toString());
        // The disabled quantity field and the hidden save item make the screen read-only.
        assertFalse(activity.findViewById(R.id.expenses_new_quantity).isEnabled());
        assertFalse(((Toolbar) activity.findViewById(R.id.expenses_new_toolbar)).getMenu().findItem(R.id.expenses_new_optionsmenu_save).isVisible());
    }

    @Test
    public void personWithoutExpensesGetsNoList() {
        // Person 5 is the fixed driver, stored with expenses turned off. openList still reaches
        // the list screen, which must finish itself at once.
        PersonModel person = new PersonModel();
        person.setNr(5);
        person.setExpenses(false);
        new PersonTable(context).insert(person);

        ExpensesListActivity list = openList();
        assertTrue(list.isFinishing());
    }
}
