/*
 * Checks that the server info screen shows the stored connection settings and refreshes them when
 * a settings-changed event fires while it is open. Settings are written before the screen is
 * built, then changed and announced, and the same views are read again without recreating the
 * screen.
 */
package ch.dornevik.xmobile.activities.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.transfer.Settings;

@RunWith(RobolectricTestRunner.class)
public class ServerinfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    @Test
    public void showsTheConnectionSettingsAndFollowsTheirChanges() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.setServerIP1(app, "dispo.example.ch");
        Settings.setServerIP2(app, "reserve.example.ch");
        Settings.setServerPort(app, "4100");
        Settings.setIMEI(app, "350000000000001");

        ActivityController<ServerinfoActivity> controller = Robolectric.buildActivity(ServerinfoActivity.class).setup();
        ServerinfoActivity info = controller.get();
        // Both server addresses appear in one field, joined by "; ".
        assertEquals("dispo.example.ch; reserve.example.ch", text(info, R.id.serverinfo_ip));
        assertEquals("4100", text(info, R.id.serverinfo_port));
        assertEquals("350000000000001", text(info, R.id.serverinfo_imei));

        // "0" stands for no second server.
        Settings.setServerIP2(app, "0");
        Settings.setServerPort(app, "4200");
        // The views are read again after the event without rebuilding the screen, so the new
        // values can only come from the open screen following the event.
        BroadcastHandler.fireSettingsChangedEvent();
        // With the second address set to "0", the field shows the first address alone, with no
        // separator.
        assertEquals("dispo.example.ch", text(info, R.id.serverinfo_ip));
        assertEquals("4200", text(info, R.id.serverinfo_port));
        // Ends the screen's life cycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    private static String text(ServerinfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
