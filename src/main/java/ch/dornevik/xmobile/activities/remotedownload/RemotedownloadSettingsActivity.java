/*
 * Hosts the remote download settings screen: it makes the toolbar the action bar and places the
 * settings fragment into the frame layout. The steps run in this order because the toolbar and
 * frame must be looked up before they are used.
 */
package ch.dornevik.xmobile.activities.remotedownload;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;

/* Settings for remotedownload via bluetooth */
/* Contains only a setting for the bluetooth address */
/* to download the data */
public class RemotedownloadSettingsActivity extends AppCompatActivity
{
    private FrameLayout remotedownloadSettingsFragment = null;
    private Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remotedownload_settings);
        refViews();
        initToolbar();
        addSettingsFragment();
    }

    private void refViews()
    {
        toolbar = findViewById(R.id.remotedownload_settings_toolbar);
        remotedownloadSettingsFragment = findViewById(R.id.remotedownload_settings_fragment);
    }

    private void initToolbar()
    {
       setSupportActionBar(toolbar);
    }

    private void addSettingsFragment()
    {
        // Uses the platform fragment manager, which matches the platform PreferenceFragment being
        // added. replace puts a fresh fragment into the frame, found by its id.
        getFragmentManager()
                .beginTransaction()
                .replace(remotedownloadSettingsFragment.getId(), new RemotedownloadSettingsFragment())
                .commit();
    }
}
