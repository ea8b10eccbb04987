/*
 * Exercises the time recording screen in the advanced, multi-person setup: the stamp buttons, the
 * project and person pickers, the password dialog and scanner input. setUp starts the server,
 * turns these features on, empties the stamp table and stores person 5, with the md5 of pin 1234,
 * as the last selected person. Every test therefore starts with person 5 and no stamps. Come, go
 * and projectchange write stamps to TimerecordingTable. The first test then creates XmobileService
 * and expects package 10 (0x0A) on the server, after which the table must empty. Button
 * backgrounds are read as plain colours to tell which stamp is offered next.
 */
package ch.dornevik.xmobile.activities.timerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.general.PersonsActivity;
import ch.dornevik.xmobile.activities.general.ProjectsActivity;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.TimerecordingTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.databasehandler.model.ProjectModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.timerecording.enums.Edition;
import ch.dornevik.xmobile.module.timerecording.enums.TimeType;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class TimerecordingActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * The application context is shared by setUp, start() and the tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<XmobileService> service;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server(context);
        Settings.setTimerecording(context, true);
        Settings.setTimerecordingVersion(context, Edition.ADVANCED);
        Settings.setTimerecordingWithMultiPerson(context, true);
        TimerecordingTable stamps = new TimerecordingTable(context);
        while (stamps.countRecords() > 0) stamps.delete(stamps.getOldest());
        PersonModel person = new PersonModel();
        person.setNr(5);
        person.setForename("Hans");
        person.setLastname("Meier");
        person.setPassword(Helper.md5("1234"));
        // Clearing persons before the insert leaves exactly one person 5 in the table.
        new PersonTable(context).deleteAll();
        new PersonTable(context).insert(person);
        Settings.setLastSelectedPerson(context, 5);
    }

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        server.close();
    }

    /**
     * Builds and resumes a fresh screen with an explicit intent; settings must be made before this
     * call to take effect on it.
     */
    private TimerecordingActivity start() {
        return Robolectric.buildActivity(TimerecordingActivity.class, new Intent(context, TimerecordingActivity.class)).setup().get();
    }

    /**
     * Works only while the button background is a ColorDrawable; any other drawable makes the cast
     * throw ClassCastException.
     */
    private static int color(Button button) {
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    @Test
    public void comeWithPickedProjectAndPositionGoesOutAsPackage10() {
        Settings.setProject(context, Project.BETSCHARTS);
        Settings.setTimerecordingWithGPS(context, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix at 47.5, 8.75 with the current time is set as the last known location, and the
        // come stamp must carry these coordinates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(8.75);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        TimerecordingActivity activity = start();
        Button come = activity.findViewById(R.id.timerecording_come);
        Button go = activity.findViewById(R.id.timerecording_go);
        // Person 5 is shown because setUp made it the last selected person.
        assertEquals("5", ((EditText) activity.findViewById(R.id.timerecording_person_nr)).getText().toString());
        // The person's last stamp on the server is a GO: only come is offered in colour.
        StandIns.waitFor("last stamp", 10, () -> color(go) == Color.LTGRAY);
        // Come keeps its dornevik_green colour while go is grey.
        assertEquals(context.getColor(R.color.dornevik_green), color(come));

        // Project picker: ProjectsActivity fills from HTTP, the chosen row goes back to the screen.
        activity.findViewById(R.id.timerecording_project_nr).performClick();
        // The project field starts ProjectsActivity for a result; the test builds that picker from
        // the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProjectsActivity.class.getName(), request.intent.getComponent().getClassName());
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class, request.intent).setup().get();
        ListView list = projects.findViewById(R.id.projects_list);
        StandIns.waitFor("projects", 10, () -> list.getAdapter().getCount() == 2);
        // The two rows may come in either order, so the index of project 100 is taken: 0 if row 0
        // has Nr 100, otherwise 1.
        int position = ((ProjectModel) list.getAdapter().getItem(0)).getNr() == 100 ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Delivering the picker's result fills project number 100 and the name Werkhof on the
        // screen.
        shadowOf(activity).receiveResult(request.intent, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
        assertEquals("100", ((EditText) activity.findViewById(R.id.timerecording_project_nr)).getText().toString());
        assertEquals("Werkhof", ((EditText) activity.findViewById(R.id.timerecording_project_name)).getText().toString());

        come.performClick();
        // Come writes a COME stamp for person 5 at once; nothing is sent while no service exists.
        assertEquals(TimeType.COME, new TimerecordingTable(context).getModelFromPerson(5).getTimeType());
        // The stamp on the device is newer than the server's GO, so go is now the one offered.
        StandIns.waitFor("come state", 10, () -> color(go) == context.getColor(R.color.dornevik_red) && color(come) == Color.LTGRAY);

        service = Robolectric.buildService(XmobileService.class).create();
        // 0x0A is 10. The line must hold time type 1, project 100, person 5 and the coordinates
        // set above.
        String line = StandIns.received(server, "0x0A", 30);
        assertTrue(line, line.contains("\"timeType\":1") && line.contains("\"projectNr\":100") && line.contains("\"personNr\":5")
                && line.contains("\"latitude\":47.5") && line.contains("\"longitude\":8.75"));
        // The sent row is removed after the acknowledge, leaving no stamps.
        StandIns.waitFor("row sent", 10, () -> new TimerecordingTable(context).countRecords() == 0);
    }

    @Test
    public void passwordDecidesWhetherTheStampIsWritten() {
        Settings.setTimerecordingWithPassword(context, true);
        // With no local persons, the picker must load them from the server; two rows are expected.
        new PersonTable(context).deleteAll();
        TimerecordingActivity activity = start();
        // The person and the pin come from the stand-in's data (Hans Meier, pin 1234).
        activity.findViewById(R.id.timerecording_person_nr).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PersonsActivity persons = Robolectric.buildActivity(PersonsActivity.class, request.intent).setup().get();
        ListView list = persons.findViewById(R.id.persons_list);
        StandIns.waitFor("persons", 10, () -> list.getAdapter().getCount() == 2);
        // Same index choice as for projects: row 0 if it is person 5, otherwise row 1.
        int position = ((PersonModel) list.getAdapter().getItem(0)).getNr() == 5 ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(activity).receiveResult(request.intent, shadowOf(persons).getResultCode(), shadowOf(persons).getResultIntent());
        assertEquals("5", ((EditText) activity.findViewById(R.id.timerecording_person_nr)).getText().toString());

        // Wrong pin first, then the right one. After 9999 the count stays 0, after 1234 it becomes
        // 1, and each assert carries the password as its message.
        for (String password : new String[] {"9999", "1234"}) {
            activity.findViewById(R.id.timerecording_go).performClick();
            // Running the pending transactions makes the passwortDialog fragment findable by its
            // tag right after the click.
            activity.getFragmentManager().executePendingTransactions();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("passwortDialog")).getDialog();
            ((EditText) dialog.findViewById(R.id.dialog_password_edittext)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The test waits for the fragment to go away before counting stamps.
            StandIns.waitFor("dialog closed", 5, () -> activity.getFragmentManager().findFragmentByTag("passwortDialog") == null);
            assertEquals(password, password.equals("1234") ? 1 : 0, new TimerecordingTable(context).countRecords());
        }
        // The only stamp written is the GO from the accepted pin.
        assertEquals(TimeType.GO, new TimerecordingTable(context).getModelFromPerson(5).getTimeType());

        // Enter in the password field confirms once: one press (down and up) writes one stamp
        activity.findViewById(R.id.timerecording_come).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("passwortDialog")).getDialog();
        EditText field = dialog.findViewById(R.id.dialog_password_edittext);
        field.setText("1234");
        // Both down and up events are sent, and the count moves only from 1 to 2.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIns.waitFor("dialog closed", 5, () -> activity.getFragmentManager().findFragmentByTag("passwortDialog") == null);
        assertEquals(2, new TimerecordingTable(context).countRecords());
    }

    /** A rotation recreates the open password dialog; its OK then only closes it. */
    @Test
    public void passwordDialogOutlivesARotation() {
        Settings.setTimerecordingWithPassword(context, true);
        ActivityController<TimerecordingActivity> screen = Robolectric.buildActivity(TimerecordingActivity.class,
                new Intent(context, TimerecordingActivity.class)).setup();
        ((EditText) screen.get().findViewById(R.id.timerecording_person_nr)).setText("5");
        // With the password setting on, come only opens the dialog; person 5 is typed in rather
        // than picked.
        screen.get().findViewById(R.id.timerecording_come).performClick();
        screen.get().getFragmentManager().executePendingTransactions();

        // Recreation brings the dialog back under the same tag, and running the transactions makes
        // it findable.
        screen.recreate();
        screen.get().getFragmentManager().executePendingTransactions();
        DialogFragment restored = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("passwortDialog");
        ((AlertDialog) restored.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the restored dialog writes no stamp.
        assertEquals(0, new TimerecordingTable(context).countRecords());
    }

    @Test
    public void scannerFillsPersonAndProjectAndProjectChangeNeedsAProject() {
        TimerecordingActivity activity = start();
        EditText projectName = activity.findViewById(R.id.timerecording_project_name);

        // Projectchange with no project chosen writes nothing.
        activity.findViewById(R.id.timerecording_projectchange).performClick();
        assertEquals(0, new TimerecordingTable(context).countRecords());

        // The person is erased first, so person 5 must come back from the scan.
        activity.findViewById(R.id.timerecording_person_erase).performClick();
        // XZPR100 sets project 100 and XZPE5 sets person 5, as the checks below confirm; the names
        // are filled asynchronously, so the test waits for them.
        context.sendBroadcast(new Intent("com.rfid.SCAN").putExtra("data", "XZPR100".getBytes()));
        context.sendBroadcast(new Intent("com.rfid.SCAN").putExtra("data", "XZPE5".getBytes()));
        StandIns.waitFor("project name", 10, () -> projectName.getText().toString().equals("Werkhof"));
        assertEquals("100", ((EditText) activity.findViewById(R.id.timerecording_project_nr)).getText().toString());
        StandIns.waitFor("person name", 10, () -> ((EditText) activity.findViewById(R.id.timerecording_person_name)).getText().toString().equals("Hans Meier"));

        // Now that a project is set, projectchange writes a PROJECTCHANGE stamp for person 5 with
        // project 100.
        activity.findViewById(R.id.timerecording_projectchange).performClick();
        assertEquals(TimeType.PROJECTCHANGE, new TimerecordingTable(context).getModelFromPerson(5).getTimeType());
        assertEquals(100, new TimerecordingTable(context).getModelFromPerson(5).getProjectNr());
    }
}
