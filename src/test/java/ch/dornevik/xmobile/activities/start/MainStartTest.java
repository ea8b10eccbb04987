/*
 * Covers the start screen and the main screen. Accepting the privacy text stores the acceptance,
 * opens the main screen and starts the service, which is created by hand and must show the server
 * as connected; a GPS broadcast then shows in the position field. Declining finishes without
 * forwarding, and a stored acceptance forwards at once only after a location permission is
 * granted. The other tests read version pages from a stub TLS wiki, open the SQL screen through
 * repeated toolbar taps and run a query, and exit through the password dialog.
 */
package ch.dornevik.xmobile.activities.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ch.dornevik.stub.devices.WebServices;
import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.info.VersionInfoActivity;
import ch.dornevik.xmobile.activities.support.SQLDatabaseActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Application app = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<XmobileService> service;
    private ActivityController<MainFragmentActivity> main;

    @After
    public void tearDown() throws Exception {
        // main is null when the test never built the main screen.
        if (main != null) main.pause().stop().destroy();
        // Clears the service's started flag and stops its threads, also where only the start was asked for.
        ServiceStop.stop(service != null ? service : Robolectric.buildService(XmobileService.class));
        if (server != null) server.close();
    }

    @Test
    public void acceptOpensTheMainScreenWhoseServiceConnects() throws Exception {
        server = StandIns.server(app);
        // setup runs create, start and resume, and the screen stays open until a choice is made.
        MainStartActivity start = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        assertFalse(start.isFinishing());

        // The button is found by its text, since findByText searches the whole window.
        findByText(start.getWindow().getDecorView(), start.getString(R.string.start_location_accept)).performClick();

        assertTrue(Settings.getPrivacyPolicyAccepted(app));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
        // Idling the looper runs posted work, so the service start is recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XmobileService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is built from the recorded
        // intent and created here.
        service = Robolectric.buildService(XmobileService.class, started).create();
        TextView serverState = main.get().findViewById(R.id.main_info_state_server);
        StandIns.waitFor("server state shown as connected", 30,
                () -> app.getString(R.string.connected).equals(serverState.getText().toString()));
        // Server and IMEI are set, so those tasks are done.
        assertEquals(View.GONE, main.get().findViewById(R.id.main_info_tasks_enter_ip_port).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.main_info_tasks_enter_imei).getVisibility());
        Location fix = new Location("gps");
        fix.setLatitude(47.376887);
        fix.setLongitude(8.541694);
        // The fix goes out through BroadcastHandler, and the screen must show the latitude text
        // exactly as given, 47.376887.
        BroadcastHandler.fireGPSLocationChangedEvent(fix);
        assertEquals("47.376887", ((TextView) main.get().findViewById(R.id.main_info_last_position_latitude)).getText().toString());
        // containsAll only checks that these four tiles are present; other tiles may be there too.
        assertTrue(tileTexts(main.get()).containsAll(List.of(app.getString(R.string.serverinfo),
                app.getString(R.string.settings), app.getString(R.string.monitoring), app.getString(R.string.exit_app))));
    }

    @Test
    public void rejectFinishesAndAnAcceptedStartForwardsAtOnce() {
        MainStartActivity rejected = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        findByText(rejected.getWindow().getDecorView(), rejected.getString(R.string.start_location_decline)).performClick();
        assertTrue(rejected.isFinishing());
        // null here means declining started no other screen.
        assertNull(shadowOf(rejected).getNextStartedActivity());

        // Accepted earlier, but without a location permission the screen still shows.
        Settings.setPrivacyPolicyAccepted(app, true);
        // Acceptance alone is not enough, because the screen does not finish.
        assertFalse(Robolectric.buildActivity(MainStartActivity.class).setup().get().isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainStartActivity forwarded = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        // With the coarse location permission added, the screen finishes at once and starts the
        // main screen.
        assertTrue(forwarded.isFinishing());
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(forwarded).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionScreenListsTheWikisVersionsAndShowsTheChosenPage() throws Exception {
        // The stub wiki on port 443 is stopped in finally, so it is freed even when an assert
        // fails.
        WebServices wiki = WebServices.startTls(443);
        try {
            main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            while (shadowOf(main.get()).getNextStartedActivity() != null) ;
            shadowOf(main.get()).clickMenuItem(R.id.menu_info);
            VersionInfoActivity versions = Robolectric.buildActivity(VersionInfoActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            TextView page = versions.findViewById(R.id.response);
            // The first version's page loads asynchronously and is polled for.
            StandIns.waitFor("the first version's page", 20, () -> page.getText().toString().contains("Version 3.1.1"));
            // the part of another project (1023) stays hidden
            assertTrue(page.getText().toString().contains("wieder lesbar"));
            assertFalse(page.getText().toString().contains("Aushubstatus"));

            Spinner list = (Spinner) ((Toolbar) versions.findViewById(R.id.toolbar_versionsinfos)).getMenu()
                    .findItem(R.id.list_version_to_show).getActionView();
            // The spinner, the menu item's action view, holds two versions, and choosing index 1
            // loads the page for 3.1.0.
            assertEquals(2, list.getCount());
            list.setSelection(1);
            StandIns.waitFor("the chosen version's page", 20, () -> page.getText().toString().contains("Version 3.1.0"));
        } finally {
            wiki.stop();
        }
    }

    @Test
    public void toolbarOpensVersionInfoAndSqlAndExitAsksForThePassword() {
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        MainFragmentActivity activity = main.get();
        // The enter-server task is visible here, unlike the first test where it is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_info_tasks_enter_ip_port).getVisibility());
        // Drops the permission request of the info page.
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        shadowOf(activity).clickMenuItem(R.id.menu_info);
        assertEquals(VersionInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        // Five taps start nothing, and the sixth opens the SQL screen.
        for (int tap = 0; tap < 5; tap++) toolbar.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        toolbar.performClick();
        Intent sql = shadowOf(activity).getNextStartedActivity();
        assertEquals(SQLDatabaseActivity.class.getName(), sql.getComponent().getClassName());

        // The log line is written first so the query below has a row to find.
        XLog.i(app, LogType.GENERAL, "Zeile für SQL");
        SQLDatabaseActivity database = Robolectric.buildActivity(SQLDatabaseActivity.class, sql).setup().get();
        ((EditText) database.findViewById(R.id.ed_sql)).setText("SELECT message FROM log WHERE message LIKE 'Zeile%'");
        findByText(database.getWindow().getDecorView(), database.getString(R.string.sql_execute)).performClick();
        TableLayout table = (TableLayout) ((ViewGroup) database.findViewById(R.id.sv_result)).getChildAt(0);
        // There are two table rows, and row 1 holds the matching message in its first cell.
        assertEquals(2, table.getChildCount());
        assertEquals("Zeile für SQL", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());

        // Exit now needs the password Ende.
        Settings.setExitPasswordEnabled(app, true);
        Settings.setExitPassword(app, "Ende");
        shadowOf(activity).clickMenuItem(R.id.menu_app_exit);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText password = dialog.findViewById(R.id.app_beenden_passwortaufforderung_textfeld);
        Button ok = dialog.findViewById(R.id.app_beenden_passwortaufforderung_bestaetigen);
        password.setText("falsch");
        ok.performClick();
        assertFalse(activity.isFinishing());
        // The wrong password keeps the app open and sets the dialog text to wrong_password with an
        // exclamation mark appended.
        assertEquals(app.getString(R.string.wrong_password) + "!",
                ((TextView) dialog.findViewById(R.id.app_beenden_passwortaufforderung_text)).getText().toString());
        password.setText("Ende");
        ok.performClick();
        assertTrue(activity.isFinishing());
        // The right password finishes the activity and stops XmobileService.
        assertEquals(XmobileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Collects the labels of each tile in every MainMenuFragment's grid, mapping each Integer menu
     * item through getTextOfMenuItem to a string resource.
     */
    private static List<String> tileTexts(MainFragmentActivity activity) {
        List<String> texts = new ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMenuFragment) {
                GridView grid = (GridView) fragment.getView();
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    texts.add(activity.getString(MainMenuFragment.getTextOfMenuItem(activity, (Integer) grid.getAdapter().getItem(i))));
                }
            }
        }
        return texts;
    }

    /**
     * Searches depth-first in child order and returns the first TextView, Button included, whose
     * text equals the given string exactly. It returns null when nothing matches, so callers that
     * click the result fail on a missing text.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
