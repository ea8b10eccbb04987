/*
 * Robolectric tests of the absence screens against a local DispatchServer started in setUp, with
 * absences switched on, driver 5 as the fixed login driver and the absence table emptied. Each
 * test starts through openList, which waits until the server's one sample absence is listed. The
 * tests follow a new absence with a photo from the form through the service to the server and
 * back, the lifetime of an unsaved attachment, the read-only view of a server absence, and an
 * unparsable answer that must leave stored rows alone. tearDown stops any started service and
 * closes the server.
 */
package ch.dornevik.xmobile.activities.absences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.general.TimeTypesActivity;
import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;
import ch.dornevik.xmobile.json.packages.JsonAbsences;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class AbsencesActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    /**
     * Only the package test creates the service; elsewhere it stays null when tearDown hands it to
     * ServiceStop.stop, as the database rule does after every test.
     */
    private ServiceController<XmobileService> service;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server(context);
        // openList depends on these two: the start screen must forward to the list with personNr
        // 5.
        Settings.setAbsences(context, true);
        Settings.setLoginDriverFix(context, 5);
        // Emptied so the list fills only from the server, which is why openList can wait for
        // exactly one row.
        new AbsenceTable(context).deleteAll();
        // FileProvider caches the files folder of the first test of this JVM; each test has its own folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        server.close();
    }

    /** The menu tile's start: without multi-person recording it forwards to the list of the fixed driver. */
    private AbsencesListActivity openList() {
        AbsencesActivity start = Robolectric.buildActivity(AbsencesActivity.class, new Intent(context, AbsencesActivity.class)).setup().get();
        // AbsencesActivity finishes during setup, so the intent it started is the only way on to
        // the list.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(5, next.getIntExtra("personNr", 0));
        AbsencesListActivity list = Robolectric.buildActivity(AbsencesListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.absences_list);
        // waitFor keeps the main looper running so the list's HTTP answer is delivered; every test
        // then relies on row 0 being that server absence.
        StandIns.waitFor("absences of the server", 10, () -> rows.getAdapter().getCount() == 1);
        return list;
    }

    /**
     * The month is zero-based as in DatePickerDialog, so (2024, 5, 3) is 3 June 2024, matching the
     * note "Ferien Juni".
     */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the button click posted to the main looper run before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newAbsenceWithPhotoGoesOutAsPackage27AndGetsTheServerNumber() throws Exception {
        AbsencesListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.absences_list_optionsmenu_new);
        AbsencesNewActivity activity = Robolectric.buildActivity(AbsencesNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // Time type picker, filled from HTTP and filtered to absence types.
        activity.findViewById(R.id.absences_new_timetype_nr).performClick();
        // The picker is started for a result; the test builds it itself and later feeds its result
        // code and intent back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TimeTypesActivity.class.getName(), request.intent.getComponent().getClassName());
        TimeTypesActivity types = Robolectric.buildActivity(TimeTypesActivity.class, request.intent).setup().get();
        ListView typeRows = types.findViewById(R.id.timetypes_list);
        StandIns.waitFor("time types", 10, () -> typeRows.getAdapter().getCount() == 1);
        assertEquals(3, ((TimeTypeModel) typeRows.getAdapter().getItem(0)).getNr());
        // Tapping the only row, time type 3, sets the picker's result that receiveResult then
        // passes to the form, which fills in its name.
        typeRows.performItemClick(typeRows.getAdapter().getView(0, null, typeRows), 0, 0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("Ferien", ((EditText) activity.findViewById(R.id.absences_new_timetype_name)).getText().toString());

        pickDate(activity.findViewById(R.id.absences_new_startdate), 2024, 5, 3);
        pickDate(activity.findViewById(R.id.absences_new_enddate), 2024, 5, 7);
        assertFalse(activity.findViewById(R.id.absences_new_starttime).isEnabled());
        ((EditText) activity.findViewById(R.id.absences_new_note)).setText("Ferien Juni");

        // A photo through the attachments screen and the camera.
        shadowOf(activity).clickMenuItem(R.id.absences_new_optionsmenu_receipts);
        AbsencesAttachmentsActivity attachments = Robolectric.buildActivity(AbsencesAttachmentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        attachments.findViewById(R.id.absences_attachments_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(attachments).getNextStartedActivityForResult();
        // The camera click has already created the photo file in folder 0, the folder of the
        // absence not yet saved; it is the only file there, and the package check below expects
        // "data":4 for the four bytes written to it.
        File photo = FileHandler.getAbsencesFilesDir(context, 0L).listFiles()[0];
        FileUtils.writeStringToFile(photo, "JPEG", StandardCharsets.ISO_8859_1);
        // RESULT_OK with no data intent is enough for the screen to list the file.
        shadowOf(attachments).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) attachments.findViewById(R.id.absences_attachments_list)).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.absences_new_optionsmenu_save);
        assertTrue(activity.isFinishing());
        List<AbsenceModel> sending = new AbsenceTable(context).getWithState(AbsenceState.SENDING);
        assertEquals(1, sending.size());
        long id = sending.get(0).getId();
        // Saving gives the absence its id, and the photo must now be found in the folder of that
        // id.
        assertTrue(new File(FileHandler.getAbsencesFilesDir(context, id), photo.getName()).exists());

        // create() alone is enough for the service to send; the absence goes out as package 0x1B,
        // which is 27, and the server log is searched for a line with that prefix for up to 30
        // seconds.
        service = Robolectric.buildService(XmobileService.class).create();
        String line = StandIns.received(server, "0x1B", 30);
        assertTrue(line, line.contains("\"driverNr\":5") && line.contains("\"timeType\":3") && line.contains("\"timeExists\":false")
                && line.contains("\"note\":\"Ferien Juni\"") && line.contains("\"name\":\"" + photo.getName() + "\"") && line.contains("\"data\":4"));
        // The server's answer gives the absence a number above 0 and moves it from SENDING to
        // ADDED.
        StandIns.waitFor("server number", 10, () -> new AbsenceTable(context).get(id).getNr() > 0);
        assertEquals(AbsenceState.ADDED, new AbsenceTable(context).get(id).getState());
    }

    /** An attachment of an absence not yet saved outlives a rotation and goes when the screen closes. */
    @Test
    public void unsavedAttachmentOutlivesARotationButNotTheClose() throws Exception {
        AbsencesListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.absences_list_optionsmenu_new);
        ActivityController<AbsencesNewActivity> screen = Robolectric.buildActivity(AbsencesNewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // Placed straight into folder 0, the folder of the unsaved absence, without going through
        // the camera.
        File photo = new File(FileHandler.getAbsencesFilesDir(context, 0L), "foto.jpg");
        FileUtils.writeStringToFile(photo, "JPEG", StandardCharsets.ISO_8859_1);

        // recreate destroys and rebuilds the screen as a rotation does, without finishing it, so
        // the file must remain.
        screen.recreate();
        assertTrue(photo.exists());
        // finish() first makes isFinishing true, which separates a real close from the recreation
        // above; only then does the lifecycle run to destroy.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(photo.exists());
    }

    @Test
    public void absenceOfTheServerOpensReadOnly() {
        AbsencesListActivity list = openList();
        ListView rows = list.findViewById(R.id.absences_list);
        // Row 0 is the absence that came from the server during openList.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        AbsencesNewActivity activity = Robolectric.buildActivity(AbsencesNewActivity.class, intent).setup().get();

        // Its note comes from the server's sample data; the disabled fields and hidden save item
        // make the form read-only.
        assertEquals("Ferien", ((EditText) activity.findViewById(R.id.absences_new_note)).getText().toString());
        assertFalse(activity.findViewById(R.id.absences_new_note).isEnabled());
        assertFalse(activity.findViewById(R.id.absences_new_startdate).isEnabled());
        assertFalse(((Toolbar) activity.findViewById(R.id.absences_new_toolbar)).getMenu().findItem(R.id.absences_new_optionsmenu_save).isVisible());

        shadowOf(activity).clickMenuItem(R.id.absences_new_optionsmenu_receipts);
        AbsencesAttachmentsActivity attachments = Robolectric.buildActivity(AbsencesAttachmentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The camera button is hidden, yet the absence's existing attachment is still listed.
        assertEquals(View.GONE, attachments.findViewById(R.id.absences_attachments_camera).getVisibility());
        assertEquals(1, ((ListView) attachments.findViewById(R.id.absences_attachments_list)).getAdapter().getCount());
    }

    @Test
    public void unreadableDateOfTheServerKeepsTheStoredAbsences() throws Exception {
        openList();
        // The dates carry no time part; handleResponseArray must throw JSONException, and
        // afterwards the stored absence still has number 1, so the failed answer replaced nothing.
        JSONObject answer = new JSONObject("{\"success\":true,\"version\":1,\"data\":[{\"SAA.Nummer\":2,\"SAA.Zeitart\":3,"
                + "\"SAA.DatumZeitVon\":\"03.06.2024\",\"SAA.DatumZeitBis\":\"07.06.2024\",\"SAA.BemerkungEin\":\"\",\"SAA.Status\":9}]}");
        assertThrows(JSONException.class, () -> new JsonAbsences(context, 5).handleResponseArray(answer, true));
        assertEquals(1, new AbsenceTable(context).getAll(5).get(0).getNr());
    }
}
