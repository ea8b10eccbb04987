/*
 * Shows the remote download preferences and lets the user set the Bluetooth address by choosing a
 * paired device. Clicking the address preference starts the device search screen for a result, and
 * a returned address is stored through Settings. The preference summary shows the stored value. It
 * is set on each resume and refreshed by a change listener that is registered only between
 * onResume and onPause.
 */
package ch.dornevik.xmobile.activities.remotedownload;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.settings.BluetoothSearchActivity;
import ch.dornevik.xmobile.transfer.Settings;

public class RemotedownloadSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Key of the address preference, taken from Settings so that the preference and the stored
     * value share one key.
     */
    private static final String KEY_DIGIDOWNT_BT_ADDR = Settings.DIGIDOWN_T_BLUETOOTH_ADDR;

    /**
     * Request code that identifies the search screen's result in onActivityResult.
     */
    private static final int INTENT_BT_ACTIVITY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.remotedownload_preferences);
        setListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The summary is reloaded before the listener is attached, so changes made while the
        // fragment was paused still show.
        initPrefs();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the register call in onResume, so the listener is not called while the
        // fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void initPrefs()
    {
        findPreference(KEY_DIGIDOWNT_BT_ADDR).setSummary(Settings.getDigidownTBluetoothAddr(getActivity()));
    }

    private void setListeners()
    {
        findPreference(KEY_DIGIDOWNT_BT_ADDR).setOnPreferenceClickListener(new OnPreferenceClicked());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the address key updates a summary; changes to other keys are ignored.
        if(key.equals(KEY_DIGIDOWNT_BT_ADDR))
        {
            findPreference(key).setSummary(Settings.getDigidownTBluetoothAddr(getActivity()));
        }
    }

    private void launchBluetoothSearchActivity()
    {
        Intent intent = new Intent(getActivity(), BluetoothSearchActivity.class);
        startActivityForResult(intent, INTENT_BT_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case INTENT_BT_ACTIVITY:
                if(resultCode == Activity.RESULT_OK)
                {
                    String addr = data.getStringExtra("bluetoothAddress");
                    // A cancelled search, or an empty or missing address, leaves the stored value
                    // as it is.
                    if(addr != null && !addr.isEmpty())
                    {
                        Settings.setDigidownTBluetoothAddr(getActivity(), addr);
                    }
                }
                break;
        }
    }

    private class OnPreferenceClicked implements Preference.OnPreferenceClickListener
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            if(KEY_DIGIDOWNT_BT_ADDR.equals(preference.getKey()))
            {
                launchBluetoothSearchActivity();
            }
            // Returning false leaves the click to the default preference handling.
            return false;
        }
    }
}
