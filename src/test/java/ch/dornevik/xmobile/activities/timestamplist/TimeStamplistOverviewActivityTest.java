/*
 * Checks that the stamp list overview shows a chosen person's stamps, hours grouped by day, and
 * overtime and vacation balances. The test turns on the list, multi-person mode and both balances,
 * and stores person 5 as the last selected person. It then saves the selection screen and builds
 * the overview from the intent that screen starts. Stamps, hours and balances load asynchronously
 * from the local server, so the test waits until all three are filled before it reads rows and
 * texts.
 */
package ch.dornevik.xmobile.activities.timestamplist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class TimeStamplistOverviewActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        // Closes the server that the test started.
        server.close();
    }

    @Test
    public void chosenPersonSeesStampsHoursAndBalances() throws Exception {
        server = StandIns.server(context);
        Settings.setTimerecordingList(context, true);
        Settings.setTimerecordingWithMultiPerson(context, true);
        Settings.setTimerecordingBalanceOvertimeVisible(context, true);
        Settings.setTimerecordingBalanceVacationVisible(context, true);
        PersonModel person = new PersonModel();
        person.setNr(5);
        person.setForename("Hans");
        person.setLastname("Meier");
        new PersonTable(context).deleteAll();
        new PersonTable(context).insert(person);
        // Person 5 is stored and made the last selected person, so the selection screen passes 5
        // on.
        Settings.setLastSelectedPerson(context, 5);

        TimeStamplistSelectActivity select = Robolectric.buildActivity(TimeStamplistSelectActivity.class,
                new Intent(context, TimeStamplistSelectActivity.class)).setup().get();
        // Saving the selection starts the overview with the person number in the personNr extra.
        select.findViewById(R.id.timerecordings_save).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(TimeStamplistOverviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("personNr", 0));

        TimeStamplistOverviewActivity overview = Robolectric.buildActivity(TimeStamplistOverviewActivity.class, next).setup().get();
        ListView stamps = overview.findViewById(R.id.timerecordings_list_stamps);
        ExpandableListView times = overview.findViewById(R.id.timerecordings_list_times);
        TextView overtime = overview.findViewById(R.id.timerecordings_list_overtime);
        // Two stamps, one day group and a non-empty overtime text together show that every load
        // has finished.
        StandIns.waitFor("stamps, hours and balances", 10, () -> stamps.getAdapter().getCount() == 2
                && times.getExpandableListAdapter().getGroupCount() == 1 && !overtime.getText().toString().isEmpty());

        TextView firstStamp = stamps.getAdapter().getView(0, null, stamps).findViewById(R.id.timerecordings_stamp_type);
        // The first stamp shows the come label with the project name in brackets.
        assertEquals(context.getString(R.string.come) + " (Werkhof)", firstStamp.getText().toString());
        ExpandableListAdapter hours = times.getExpandableListAdapter();
        View day = hours.getGroupView(0, true, null, times);
        // The single day totals 4:00, made of one Arbeit position of 4:00.
        assertEquals("4:00", ((TextView) day.findViewById(R.id.timerecordings_list_header_total)).getText().toString());
        View position = hours.getChildView(0, 0, true, null, times);
        assertEquals("Arbeit", ((TextView) position.findViewById(R.id.timerecordings_list_child_description)).getText().toString());
        assertEquals("4:00", ((TextView) position.findViewById(R.id.timerecordings_list_child_duration)).getText().toString());

        // The attendance state reads present.
        assertEquals(context.getString(R.string.present), ((TextView) overview.findViewById(R.id.timerecordings_list_attendance_state)).getText().toString());
        assertEquals("2:00h", overtime.getText().toString());
        String days = " " + context.getString(R.string.days);
        // The expected vacation text uses the app's own float formatting: the 7.5 balance, then
        // the planned 3 in brackets, each followed by a space and the days string.
        assertEquals(Helper.floatToString(7.5f, 2) + days + " (" + context.getString(R.string.planned) + ": " + Helper.floatToString(3f, 2) + days + ")",
                ((TextView) overview.findViewById(R.id.timerecordings_list_vacation)).getText().toString());
    }
}
