/*
 * Walks the settings screens as a user would. The first test clicks the settings tile on the main
 * screen, passes the password gate, writes values through the preference fragment, checks them in
 * Settings, then uses the refresh menu item. The second feeds the QR scan a code that is not
 * accepted and checks that the server address stays. The third opens the printer options and
 * stores a Zebra printer's Bluetooth MAC from the search screen and a MIP 480 folder from the
 * directory chooser. Results of screens started for a result are handed back by hand with
 * receiveResult.
 */
package ch.dornevik.xmobile.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.start.MainFragmentActivity;
import ch.dornevik.xmobile.activities.start.MainMenuFragment;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;
import com.journeyapps.barcodescanner.CaptureActivity;
import net.rdrei.android.dirchooser.DirectoryChooserActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainFragmentActivity> main;

    /**
     * Runs only when a test built the main screen; the service controller here is built just to be
     * passed to ServiceStop.
     */
    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
            // Clears the service's started flag that the main screen set.
            ServiceStop.stop(Robolectric.buildService(XmobileService.class));
        }
    }

    @Test
    public void settingsTileAsksThePasswordAndTheValuesLandInSettings() {
        Settings.setSettingsPasswordEnabled(app, true);
        Settings.setSettingsPassword(app, "1234");
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Finds the MainMenuFragment among the support fragments. Its view is the tile grid, and
        // get throws if no such fragment exists.
        GridView tiles = (GridView) main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainMenuFragment).findFirst().get().getView();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            // Each tile's adapter item is an Integer menu id, and every tile equal to SETTINGS is
            // clicked.
            if ((Integer) tiles.getAdapter().getItem(i) == MainMenuFragment.SETTINGS) shadowOf(tiles).performItemClick(i);
        }
        // The tile leads to the password screen first, not to the settings.
        Intent gate = next(main.get(), SettingsPasswordActivity.class);

        SettingsPasswordActivity password = Robolectric.buildActivity(SettingsPasswordActivity.class, gate).setup().get();
        ((EditText) password.findViewById(R.id.settings_password)).setText("123");
        password.findViewById(R.id.settings_password_check).performClick();
        // With the wrong password, 123, the screen stays open; with 1234 it finishes.
        assertFalse(password.isFinishing());
        ((EditText) password.findViewById(R.id.settings_password)).setText("1234");
        password.findViewById(R.id.settings_password_check).performClick();
        assertTrue(password.isFinishing());

        // next picks the SettingsActivity intent from what the password screen started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(password, SettingsActivity.class)).setup().get();
        // Values are set on the preferences themselves, and the asserts below read them back
        // through Settings getters.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        ((EditTextPreference) fragment.findPreference("serverip1")).setText(" dispo.example.ch ");
        ((EditTextPreference) fragment.findPreference("serverport")).setText("4100");
        ((EditTextPreference) fragment.findPreference("serveruser")).setText("fahrer");
        ((EditTextPreference) fragment.findPreference("serverpass")).setText("geheim");
        ((EditTextPreference) fragment.findPreference("imei_nummer")).setText("350000000000002");
        ((ListPreference) fragment.findPreference("printer")).setValue("ZEBRA_RW420");
        ((ListPreference) fragment.findPreference("navigation_app_list")).setValue("Sygic");
        ((CheckBoxPreference) fragment.findPreference("show_teamviewer")).setChecked(true);

        // The spaces around " dispo.example.ch " are gone, so the address is stored trimmed.
        assertEquals("dispo.example.ch", Settings.getServerIP1(app));
        // The port is kept as the string "4100", not as a number.
        assertEquals("4100", Settings.getServerPort(app));
        assertEquals("fahrer", Settings.getServerUser(app));
        assertEquals("geheim", Settings.getServerPass(app));
        assertEquals("350000000000002", Settings.getIMEI(app));
        assertEquals("ZEBRA_RW420", Settings.getPrinter(app));
        assertEquals("Sygic", Settings.getNavigationApp(app));
        assertTrue(Settings.getShowTeamViewerButton(app));

        // Refresh keeps the connection values and clears the rest.
        shadowOf(settings).clickMenuItem(R.id.refresh_settings);
        assertEquals("dispo.example.ch", Settings.getServerIP1(app));
        assertEquals("4100", Settings.getServerPort(app));
        assertEquals("350000000000002", Settings.getIMEI(app));
        // After refresh the printer is the empty string, and both flags read false, including the
        // settings password flag set at the start.
        assertEquals("", Settings.getPrinter(app));
        assertFalse(Settings.getShowTeamViewerButton(app));
        assertFalse(Settings.isSettingsPasswordEnabled(app));
    }

    @Test
    public void qrScanOpensTheScannerAndACodeThatDoesNotParseLeavesTheSettings() {
        // The address set beforehand is what must survive the failed scan.
        Settings.setServerIP1(app, "dispo.example.ch");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.qr_scannen);
        // The menu item starts the barcode scanner for a result, and its intent is reused to
        // deliver the fake scan.
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "eyJwb3J0IjoiNDEwMCJ9"));
        // The failure shows as a toast with settings_qr_scan_fail, and the server address keeps
        // its old value.
        assertEquals(settings.getString(R.string.settings_qr_scan_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("dispo.example.ch", Settings.getServerIP1(app));
    }

    @Test
    public void printerScreensStoreTheChosenMacAndFolder() {
        // The printer section is open only where the server allows order printing.
        Settings.setOrderPrintEnabled(app, true);
        Settings.setPrinter(app, "ZEBRA_IMZ320");
        // With ZEBRA_IMZ320 chosen, the intent from the printer options is used to build the Zebra
        // screen.
        Intent zebraIntent = printerOptions();
        PrinterZebraSettingsActivity zebra = Robolectric.buildActivity(PrinterZebraSettingsActivity.class, zebraIntent).setup().get();
        zebra.findViewById(R.id.printer_zebra_settings_mac_addr_value).performClick();
        // Tapping the MAC field starts BluetoothSearchActivity for a result.
        ShadowActivity.IntentForResult search = shadowOf(zebra).getNextStartedActivityForResult();
        assertEquals(BluetoothSearchActivity.class.getName(), search.intent.getComponent().getClassName());

        // Bluetooth is granted and switched on, and exactly one bonded device is set, so the list
        // below has one row.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55")));
        BluetoothSearchActivity bluetooth = Robolectric.buildActivity(BluetoothSearchActivity.class, search.intent).setup().get();
        ListView list = bluetooth.findViewById(R.id.bluetooth_search_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(bluetooth.isFinishing());

        // The search screen's own result code and intent are passed back to the Zebra screen, as
        // the system would do when it finishes.
        shadowOf(zebra).receiveResult(search.intent, shadowOf(bluetooth).getResultCode(), shadowOf(bluetooth).getResultIntent());
        // Saving writes the picked MAC to the IMZ320 setting.
        shadowOf(zebra).clickMenuItem(R.id.printer_zebra_optionsmenu_save);
        assertEquals("00:11:22:33:44:55", Settings.getPrinterMacAddrZebraImz320(app));

        Settings.setPrinter(app, "MIP_480");
        // Changing the printer to MIP_480 and reopening the options gives the intent for the MIP
        // 480 screen.
        PrinterMIP480SettingsActivity mip = Robolectric.buildActivity(PrinterMIP480SettingsActivity.class, printerOptions()).setup().get();
        mip.findViewById(R.id.printer_mip480_settings_path_value).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(mip).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // RESULT_CODE_DIR_SELECTED with RESULT_SELECTED_DIR is the chooser's answer for a picked
        // folder.
        shadowOf(mip).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, "/spool/mip480"));
        mip.findViewById(R.id.printer_mip480_settings_save).performClick();
        assertEquals("/spool/mip480", Settings.getPrinterPathMip480(app));
    }

    /** Taps the printer options of the settings screen and returns the screen it opens. */
    private Intent printerOptions() {
        // A new settings screen is built on every call. The entry must be enabled, which needs
        // order printing allowed, as set at the test's start.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference options = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference("printer_options");
        assertTrue(options.isEnabled());
        // The click listener is called directly, and the screen it starts is read as the next
        // started activity.
        options.getOnPreferenceClickListener().onPreferenceClick(options);
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Idles the main looper so posted starts run, then takes started intents in order until one
     * names the expected class. All intents before it are dropped, and the assert fails if none
     * matches.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        ShadowLooper.idleMainLooper();
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !expected.getName().equals(intent.getComponent().getClassName()));
        assertTrue(expected.getSimpleName() + " started", intent != null);
        return intent;
    }
}
