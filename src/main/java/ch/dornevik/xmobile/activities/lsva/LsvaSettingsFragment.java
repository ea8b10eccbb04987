/*
 * Edits the LSVA settings: the emotach Bluetooth address and PIN, the vehicle number, the
 * declaration service URL and the SFTP login. onCreate first persists the current PIN and URL
 * values, then inflates the preference screen and attaches a click handler to the Bluetooth
 * address entry. That handler opens BluetoothSearchActivity, and the address it returns is stored
 * through Settings. Summaries are filled from Settings on resume and refreshed by the change
 * listener registered between onResume and onPause, with the SFTP password shown masked.
 */
package ch.dornevik.xmobile.activities.lsva;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.settings.BluetoothSearchActivity;
import ch.dornevik.xmobile.transfer.Settings;

public class LsvaSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys must match the keys in the inflated preference XML, because findPreference
     * returns null for an unknown key and the summary calls would then fail.
     */
    private static final String KEY_EMOTACH_BT_ADDR = "lsva_emotach_bluetooth_addr";
    private static final String KEY_EMOTACH_BT_PIN = "lsva_emotach_pin";
    private static final String KEY_STAMMNR = "lsva_vehicle_stammnr";
    private static final String KEY_DECLARATIONSERVICE_URL = "lsva_declaration_service_url";
    private static final String KEY_SFTP_USER = "lsva_sftp_user";
    private static final String KEY_SFTP_PASSWORD = "lsva_sftp_password";

    /**
     * Request code that pairs the Bluetooth search launch with its result in onActivityResult.
     */
    private static final int INTENT_BT_ACTIVITY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Done before addPreferencesFromResource, so the PIN and URL preferences are inflated
        // against values already in storage.
        setDefaultSettings();

        addPreferencesFromResource(R.xml.lsva_preferences);

        setListeners();
    }

    @Override
    public void onResume(){
        super.onResume();
        initPrefs();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();


        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void initPrefs() {
        findPreference(KEY_EMOTACH_BT_ADDR)
                .setSummary(Settings.getLsvaEmotachBluetootAddr(getActivity()));
        findPreference(KEY_EMOTACH_BT_PIN)
                .setSummary(Settings.getLsvaEmotachPin(getActivity()));
        findPreference(KEY_STAMMNR)
                .setSummary(Settings.getLsvaVehicleStammnr(getActivity()));
        findPreference(KEY_DECLARATIONSERVICE_URL)
                .setSummary(Settings.getLsvaDeclarationServiceUrl(getActivity()));
        findPreference(KEY_SFTP_USER)
                .setSummary(Settings.getLsvaSftpUser(getActivity()));
        // replaceAll takes a regex, and "." matches any single character, so a password such as
        // "abc1" is shown as "****" and only its length is visible.
        findPreference(KEY_SFTP_PASSWORD)
                .setSummary(Settings.getLsvaSftpPassword(getActivity()).replaceAll(".","*"));
    }

    /**
     * Reads each value through its getter and writes it straight back, so whatever the getter
     * returns when nothing has been saved yet becomes a stored value.
     */
    private void setDefaultSettings() {
        Settings.setLsvaEmotachPin(getActivity(), Settings.getLsvaEmotachPin(getActivity()));
        Settings.setLsvaDeclarationServiceUrl(getActivity(), Settings.getLsvaDeclarationServiceUrl(getActivity()));
    }

    private void setListeners() {
        findPreference(KEY_EMOTACH_BT_ADDR).setOnPreferenceClickListener(new OnPreferenceClicked());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These are independent if checks rather than else-if. Each key matches at most one
        // branch, and an unknown key falls through all of them.
        if(key.equals(KEY_EMOTACH_BT_ADDR)){
            findPreference(key).setSummary(Settings.getLsvaEmotachBluetootAddr(getActivity()));
        }
        if(key.equals(KEY_EMOTACH_BT_PIN)){
            findPreference(key).setSummary(Settings.getLsvaEmotachPin(getActivity()));
        }
        if(key.equals(KEY_STAMMNR)){
            findPreference(key).setSummary(Settings.getLsvaVehicleStammnr(getActivity()));
        }
        if(key.equals(KEY_DECLARATIONSERVICE_URL)){
            findPreference(key).setSummary(Settings.getLsvaDeclarationServiceUrl(getActivity()));
        }
        if(key.equals(KEY_SFTP_USER)){
            findPreference(key).setSummary(Settings.getLsvaSftpUser(getActivity()));
        }
        if(key.equals(KEY_SFTP_PASSWORD)){
            findPreference(key).setSummary(Settings.getLsvaSftpPassword(getActivity()).replaceAll(".","*"));
        }

    }

    private class OnPreferenceClicked implements Preference.OnPreferenceClickListener{
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()){
                case KEY_EMOTACH_BT_ADDR:
                    launchBluetoothSearchActivity();
                    break;
            }
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still runs after the search activity has been started.
            return false;
        }
    }

    private void launchBluetoothSearchActivity() {
        Intent bluetoothSearchIntent = new Intent(getActivity(), BluetoothSearchActivity.class);
        startActivityForResult(bluetoothSearchIntent, INTENT_BT_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == INTENT_BT_ACTIVITY){
            if (resultCode == Activity.RESULT_OK){
                String btAddress = intent.getStringExtra("bluetoothAddress");

                // A null or empty address is ignored, so any earlier address stays stored. A saved
                // value reaches the summary either through the change listener or through
                // initPrefs on resume.
                if (btAddress != null && !btAddress.isEmpty()){
                    Settings.setLsvaEmotachBluetootAddr(getActivity(), btAddress);
                }
            }
        }
    }
}
