/*
 * Hosts the preference screen and offers two ways to replace all stored settings. One reloads them
 * through TransferSettings.LoadFromApp; the other scans a QR code whose text is parsed into
 * settings. Both paths clear the preference file, write the new values with UpdateSettings and
 * then call ProtocolHandler.deactivate. The scan is started through the barcode integrator, and
 * its outcome comes back in onActivityResult as a SCAN_RESULT extra.
 */
package ch.dornevik.xmobile.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.settings.data.TransferSettings;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.threads.socket.ProtocolHandler;
import ch.dornevik.xmobile.transfer.Settings;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity
{
	/**
	 * Intent extra key under which the scanner returns the decoded text.
	 */
	private static final String						SCAN_RESULT							= "SCAN_RESULT";

	private Toolbar									toolbar								= null;
	private FrameLayout								settingsFragment					= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		refViews();
		initToolbar();
		addSettingsFragment();
	}

	private void refViews()
	{
		toolbar = findViewById(R.id.settings_toolbar);
		settingsFragment = findViewById(R.id.settings_fragment);
	}

	////////////////////////////////////////////////
	// INITS
	////////////////////////////////////////////////

	private void initToolbar()
	{
		setSupportActionBar(toolbar);
	}

	private void addSettingsFragment()
	{
		// Uses the framework fragment manager because SettingsFragment extends the platform
		// PreferenceFragment, not the AndroidX one.
		getFragmentManager().beginTransaction().replace(settingsFragment.getId(), new SettingsFragment()).commit();
	}

	////////////////////////////////////////////////
	// FUNCTIONS
	////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_optionsmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int id = item.getItemId();

			TransferSettings transferSettings;

			if (id == R.id.refresh_settings)
			{
				// Settings are loaded before the file is cleared. If loading throws, the catch
				// below is reached and the stored preferences are left untouched.
				transferSettings = TransferSettings.LoadFromApp(this);
				Settings.clearPreferenceFile(this);
				transferSettings.UpdateSettings(this);
				ProtocolHandler.deactivate();
				Helper.showToast(this, getString(R.string.settings_refresh));
			}
			else if (id == R.id.qr_scannen)
			{
				IntentIntegrator intentIntegrator = new IntentIntegrator(this);
				intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
				intentIntegrator.setOrientationLocked(true);
				intentIntegrator.setPrompt(getString(R.string.settings_qr_scan));
				intentIntegrator.initiateScan();
			}
		}
		catch (Exception ex)
		{
			XLog.e(this, LogType.SERVICE, ex);
		}

		// Returns false for every item, after the actions above have run.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			// Every result lands here, whatever its request code. A result without the extra
			// counts as a failed scan, and any exception shows the same failure toast; this
			// includes a null intent or a parse error.
			if (data.hasExtra(SCAN_RESULT))
			{
				// Parsing comes before clearing, so unreadable QR text leaves the current settings
				// in place.
				TransferSettings newSettings = TransferSettings.parse(this, Objects.requireNonNull(data.getStringExtra(SCAN_RESULT)));

				Settings.clearPreferenceFile(this);
				newSettings.UpdateSettings(this);
				ProtocolHandler.deactivate();

				Helper.showToast(this, getString(R.string.settings_qr_scan_successful));
			}
			else
			{
				Helper.showToast(this, getString(R.string.settings_qr_scan_fail));
			}
		}
		catch (Exception ex)
		{
			Helper.showToast(this, getString(R.string.settings_qr_scan_fail));
		}
	}
}
