/*
 * Covers reporting a vehicle damage in two ways. The first test loads the damage list for vehicle
 * 12 from the server, creates a new damage with two repair types picked in
 * WorkshopRepairTypesActivity, and waits until XmobileService has sent it, matched by "0x29" (41
 * in hex, the package in the test's name), and until no damage is left in the SENDING state. The
 * second switches the project to DUERING and expects the saved form to go out as a POST to
 * /Werkstatt/Auftraege without any service. tearDown releases the list, then the service, then the
 * server.
 */
package ch.dornevik.xmobile.activities.workshop;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.WorkshopDamageTable;
import ch.dornevik.xmobile.databasehandler.WorkshopRepairTypeTable;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.transfer.Settings;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;
import ch.dornevik.xmobile.services.XmobileService;

@RunWith(RobolectricTestRunner.class)
public class WorkshopDamageTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private DispatchServer server;
    /**
     * Created late in the first test and never in the second.
     */
    private ServiceController<XmobileService> service;
    /**
     * Kept so tearDown can pause and stop the list.
     */
    private ActivityController<WorkshopDamageListActivity> listController;

    @After
    public void tearDown() throws Exception {
        if (listController != null) listController.pause().stop(); // leaves the event bus
        // Called in both tests, although the second never creates a service.
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    @Test
    public void listShowsServerDamagesAndNewDamageGoesOutAsPackage41() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // Vehicle 12 matches both the list's extra and the vehicleNr expected in the sent package.
        Login.setVehicleNr(12);

        Intent listIntent = new Intent(context, WorkshopDamageListActivity.class).putExtra("vehicleNr", 12);
        listController = Robolectric.buildActivity(WorkshopDamageListActivity.class, listIntent).setup();
        WorkshopDamageListActivity list = listController.get();
        ListView rows = list.findViewById(R.id.workshop_damage_list);
        StandIns.waitFor("damages", 10, () -> rows.getAdapter().getCount() == 1);
        // Repair types load separately from the damages, and the picker below expects three rows,
        // so their table count is awaited first.
        StandIns.waitFor("repair types", 10, () -> new WorkshopRepairTypeTable(context).countRecords() == 3);

        shadowOf(list).clickMenuItem(R.id.workshop_damage_list_optionsmenu_new);
        Intent newIntent = shadowOf(list).getNextStartedActivity();
        WorkshopDamageNewActivity damage = Robolectric.buildActivity(WorkshopDamageNewActivity.class, newIntent).setup().get();

        damage.findViewById(R.id.workshop_damage_new_repairtype_select).performClick();
        Intent pick = shadowOf(damage).getNextStartedActivity();
        WorkshopRepairTypesActivity picker = Robolectric.buildActivity(WorkshopRepairTypesActivity.class, pick).setup().get();
        ListView types = picker.findViewById(R.id.workshop_repairtypes_list);
        StandIns.waitFor("repair type rows", 10, () -> types.getAdapter().getCount() == 3);
        // getView builds a new row view for positions 0 and 2 and clicks its checkbox; the
        // selection lands only because the click's effect outlives that view, which is never
        // attached.
        types.getAdapter().getView(0, null, types).findViewById(R.id.workshop_repairtypes_list_row_checkbox).performClick();
        types.getAdapter().getView(2, null, types).findViewById(R.id.workshop_repairtypes_list_row_checkbox).performClick();
        shadowOf(picker).clickMenuItem(R.id.workshop_repairtypes_optionsmenu_save);
        // The picker's result is passed to the damage screen by hand, with RESULT_OK and the
        // intent the save menu set.
        shadowOf(damage).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        EditText repairType = damage.findViewById(R.id.workshop_damage_new_repairtype);
        // The two chosen types show in list order, joined by ", ".
        assertEquals("Bremsen, Service", repairType.getText().toString());

        ((EditText) damage.findViewById(R.id.workshop_damage_new_title)).setText("Spiegel");
        ((EditText) damage.findViewById(R.id.workshop_damage_new_km)).setText("120700");
        // saveClicked is called directly with a null view; the screen finishes after saving,
        // before anything is sent.
        damage.saveClicked(null);
        assertTrue(damage.isFinishing());

        // The service is created only after the damage is saved, and the wait for its package
        // allows 40 rather than 10.
        service = Robolectric.buildService(XmobileService.class).create();
        String line = StandIns.received(server, "0x29", 40);
        // The repair types arrive in an encoded form, checked exactly as the server receives them.
        assertTrue(line, line.contains("\"vehicleNr\":12") && line.contains("\"repairTypes\":\"00010003\"")
                && line.contains("\"title\":\"Spiegel\"") && line.contains("\"km\":120700"));
        // No damage left in SENDING shows that the server's answer was processed.
        StandIns.waitFor("damage received", 10, () -> new WorkshopDamageTable(context).getAllWithState(WorkshopDamageState.SENDING).isEmpty());
    }

    @Test
    public void duringPostsTheDamageAsMultipart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIns.server(context);
        // This project makes the same form go out as a direct POST with its own field names.
        Settings.setProject(context, Project.DUERING);
        Login.setVehicleNr(12);

        WorkshopDamageNewActivity damage = Robolectric.buildActivity(WorkshopDamageNewActivity.class,
                new Intent(context, WorkshopDamageNewActivity.class)).setup().get();
        ((EditText) damage.findViewById(R.id.workshop_damage_new_repairtype)).setText("Elektrik");
        ((EditText) damage.findViewById(R.id.workshop_damage_new_title)).setText("Licht defekt");
        ((EditText) damage.findViewById(R.id.workshop_damage_new_note)).setText("links hinten");
        ((EditText) damage.findViewById(R.id.workshop_damage_new_creator)).setText("Meier");
        ((EditText) damage.findViewById(R.id.workshop_damage_new_km)).setText("1500");
        damage.saveClicked(null);

        // No service is built in this test, so the request comes from the save itself.
        String line = StandIns.received(server, "POST /Werkstatt/Auftraege", 10);
        assertTrue(line, line.contains("\"fahrzeug_nr\":12") && line.contains("\"reparaturart\":\"Elektrik\"")
                && line.contains("\"meldung_name\":\"Meier\"") && line.contains("\"kilometerstand\":1500"));
    }
}
