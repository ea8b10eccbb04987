/*
 * Hosts the LSVA settings preference fragment under a toolbar. onCreate inflates the layout, looks
 * up the toolbar and the frame, makes the toolbar the action bar and then places a new
 * LsvaSettingsFragment in the frame.
 */
package ch.dornevik.xmobile.activities.lsva;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;

public class LsvaSettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private FrameLayout settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lsva_settings);

        refViews();
        initToolbar();
        addSettingsFragment();
    }

    private void refViews() {
        toolbar = findViewById(R.id.lsva_settings_toolbar);
        settingsFragment = findViewById(R.id.lsva_settings_fragment);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Uses the framework fragment manager because the hosted fragment is an android.app
     * PreferenceFragment. Replace swaps out any fragment already held by the frame.
     */
    private void addSettingsFragment() {
        getFragmentManager()
                .beginTransaction()
                .replace(settingsFragment.getId(), new LsvaSettingsFragment())
                .commit();
    }
}
