/*
 * Checks how Navigation starts each configured navigation app with an address or a coordinate.
 * install registers a fake package with a launcher activity, and optionally an action filter, in
 * Robolectric's package manager; navigate stores the chosen app in Settings, starts navigation and
 * returns the intent that was launched. The PTV path is followed further: its PTVNavigation screen
 * launches the external app and binds to its service, answered here by a Messenger that records
 * message codes. Further tests cover a coordinate route with no GPS fix and the main menu's
 * navigation tile finding an app by its action alone.
 */
package ch.dornevik.xmobile.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.start.MainMenuFragment;
import ch.dornevik.xmobile.navigation.ptv.PTVNavigation;
import ch.dornevik.xmobile.transfer.Settings;
import ch.dornevik.xmobile.transfer.Transfer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Application context = RuntimeEnvironment.getApplication();

    /** Installs an app whose launcher activity also takes the given action, as the host's package manager knows it. */
    private static void install(String packageName, String action) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The activity has to exist before filters can be attached to it.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes the package findable as a launchable app.
        pm.addIntentFilterForActivity(main, launcher);
        // An action filter lets an app be found by action instead of by its package name.
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    private Intent navigate(AppCompatActivity activity, String app) {
        Settings.setNavigationApp(context, app);
        // The app name is the assertion message, so a failed start names the setting.
        assertTrue(app, new Navigation(activity).startNavigation("Hauptstr. 12", "8001", "Zürich", "CH"));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachNavigationAppGetsTheDestinationAndPtvIsBound() {
        install("com.google.android.apps.maps", null);
        install("com.sygic.aura", null);
        install("com.sygic.truck", null);
        install("com.sygic.fleet", null);
        install("com.tomtom.gplay.navapp", null);
        install("com.ptvag.navigation.app", null);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        assertEquals("com.google.android.apps.maps", navigate(activity, "Google Maps").getPackage());
        // The three settings share one URI scheme and differ only in the target package.
        for (String[] app : new String[][]{{"Sygic", "com.sygic.aura"}, {"SygicTruck", "com.sygic.truck"}, {"SygicFleet", "com.sygic.fleet"}}) {
            Intent intent = navigate(activity, app[0]);
            assertEquals(app[1], intent.getPackage());
            assertTrue(intent.getDataString(), intent.getDataString().startsWith("com.sygic.aura://address"));
        }
        Intent tomTom = navigate(activity, "Tom Tom");
        assertEquals("com.tomtom.gplay.navapp", tomTom.getPackage());
        assertTrue(tomTom.getDataString(), tomTom.getDataString().contains("8001"));
        Intent navigon = navigate(activity, "Navigon");
        assertEquals("android.intent.action.navigon.START_PUBLIC", navigon.getAction());
        // The free-text address joins zip and city with a space.
        assertTrue(navigon.getStringExtra("free_text_address").contains("8001 Zürich"));

        Intent ptv = navigate(activity, "PTVTruck");
        // This setting opens the app's own PTVNavigation screen, carrying the address as extras
        // such as zip.
        assertEquals(PTVNavigation.class.getName(), ptv.getComponent().getClassName());
        assertEquals("8001", ptv.getStringExtra("zip"));
        List<Integer> requests = new ArrayList<>();
        // The handler records the what code of each message the screen sends to the bound service.
        Messenger ptvService = new Messenger(new Handler(Looper.getMainLooper(), message -> requests.add(message.what)));
        ComponentName service = new ComponentName("com.ptvag.navigation.app", "com.ptvag.navigation.ri.RIService");
        // Binding to that component hands back this messenger's binder, so the screen's messages
        // reach the recording handler.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, ptvService.getBinder());
        PTVNavigation screen = Robolectric.buildActivity(PTVNavigation.class, ptv).setup().get();
        Intent launched = shadowOf(screen).getNextStartedActivity();
        // The launched intent may name its target by package or by component; either must point to
        // the same package.
        assertEquals("com.ptvag.navigation.app", launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName());
        // Messages to the bound messenger are handled only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request, with this code, must have reached the service.
        assertEquals(List.of(305), requests);
    }

    @Test
    public void googleRouteToACoordinateWithoutAGpsFixStartsWhereTheDeviceIs() {
        install("com.google.android.apps.maps", null);
        // Clearing the last location means there is no fix to use as the route's origin.
        Transfer.getInstance().setLastGPSLocation(null);
        Settings.setNavigationApp(context, "Google Maps");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Longitude comes first here: 8.54, 47.37 becomes destination=47.370000,8.540000, latitude
        // first with six decimals.
        assertTrue(new Navigation(activity).startNavigation(8.54, 47.37, "", "", "", ""));
        String route = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(route, route.contains("destination=47.370000,8.540000") && !route.contains("origin="));
    }

    @Test
    public void menuTileStartsNavigonFoundByItsAction() {
        // This package is not among the fixed names, so only its action filter can find it.
        install("com.navigon.test", "android.intent.action.navigon.START_PUBLIC");
        Settings.setNavigationApp(context, "Navigon");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its grid can be read on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMenuFragment()).commitNow();

        GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are integer ids compared with NAVIGATION; if several matched, the last one
            // would win.
            if ((int) grid.getAdapter().getItem(i) == MainMenuFragment.NAVIGATION) position = i;
        }
        assertTrue("navigation tile shown", position >= 0);
        // The click passes no view, only the tile's position and id.
        grid.performItemClick(null, position, position);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.navigon.START_PUBLIC", started.getAction());
    }
}
