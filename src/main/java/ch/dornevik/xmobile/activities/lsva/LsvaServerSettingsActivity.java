/*
 * Hosts the Lsva server settings screen: onCreate sets the layout, makes its toolbar the action
 * bar, then puts a new LsvaServerSettingsFragment into the frame layout.
 */
package ch.dornevik.xmobile.activities.lsva;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;

public class LsvaServerSettingsActivity extends AppCompatActivity
{
	private FrameLayout settingsFragment;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsva_server_settings);

		refViews();
		initToolbar();
		addSettingsFragment();
	}

	private void refViews()
	{
		toolbar = findViewById(R.id.lsva_server_settings_toolbar);
		settingsFragment = findViewById(R.id.lsva_server_settings_fragment);
	}

	private void initToolbar()
	{
		setSupportActionBar(toolbar);
	}

	/**
	 * Uses the framework fragment manager with replace, so the frame holds only this fragment,
	 * keyed by the frame's id.
	 */
	private void addSettingsFragment()
	{
		getFragmentManager()
				.beginTransaction()
				.replace(settingsFragment.getId(), new LsvaServerSettingsFragment())
				.commit();
	}
}
