/*
 * Shows the stored server address, port, device number, user and password as summaries on a
 * preference screen and keeps them current while the screen is visible. onCreate inflates the
 * screen and copies the stored user and password into HttpHelper's static credentials. onResume
 * fills every summary from Settings and registers the change listener, and onPause removes it
 * again. While the listener is registered, a change to one of the five keys rewrites that
 * preference's summary, and a change to the user or password is also pushed to HttpHelper so later
 * requests use it.
 */
package ch.dornevik.xmobile.activities.lsva;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.transfer.Settings;

public class LsvaServerSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.lsva_server_settings_preferences);

        //init global server user data from shared preferences
        HttpHelper.setServerAutUser(Settings.getServerUser(getActivity()));
        HttpHelper.setServerAutPass(Settings.getServerPass(getActivity()));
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

    /**
     * Runs on every resume, so an edit made while the listener was unregistered still appears.
     * Summaries are read back through Settings rather than from the preference objects.
     */
    private void initPrefs() {
        findPreference("serverip1")
                .setSummary(Settings.getServerIP1(getActivity()));
        findPreference("serverport")
                .setSummary(Settings.getServerPort(getActivity()));
        findPreference("imei_nummer")
                .setSummary(Settings.getIMEI(getActivity()));
        findPreference("serveruser")
                .setSummary(Settings.getServerUser(getActivity()));
        findPreference("serverpass")
                .setSummary(Settings.getServerPass(getActivity()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed here are ignored. Only the user and password cases touch HttpHelper; the
        // other three only refresh the visible text.
        switch (key){
            case "serveruser":
                findPreference(key).setSummary(Settings.getServerUser(getActivity()));
                HttpHelper.setServerAutUser(Settings.getServerUser(getActivity()));
                break;
            case "serverpass":
                findPreference(key).setSummary(Settings.getServerPass(getActivity()));
                HttpHelper.setServerAutPass(Settings.getServerPass(getActivity()));
                break;
            case "serverport":
                findPreference(key).setSummary(Settings.getServerPort(getActivity()));
                break;
            case "serverip1":
                findPreference(key).setSummary(Settings.getServerIP1(getActivity()));
                break;
            case "imei_nummer":
                findPreference(key).setSummary(Settings.getIMEI(getActivity()));
                break;
        }

    }
}
