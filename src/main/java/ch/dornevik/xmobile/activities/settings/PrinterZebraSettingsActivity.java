/*
 * Edits the stored Bluetooth address of one of three printer models, chosen by the int extra
 * "zebraPrinter" on the starting intent. The extra is mapped to a ZebraPrinter constant both in
 * initValues and in save, so the same model's setting is read and written. Tapping the address
 * field opens BluetoothSearchActivity through an activity result launcher. An OK result carrying
 * the matching tag and a non-empty "bluetoothAddress" extra replaces the field's text. The save
 * menu item stores the field, shows a toast and closes the screen.
 */
package ch.dornevik.xmobile.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.Settings;

public class PrinterZebraSettingsActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult>
{
	/**
	 * Request tag sent as the "req" extra. A result is only accepted when the returned intent
	 * echoes this value back.
	 */
	private final static int						INTENT_BT_ACTIVITY = 1;

	private Toolbar									toolbar							= null;
	private EditText								macAddress						= null;

	private ActivityResultLauncher<Intent> 			activityResultLauncher;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.printer_zebra_settings);

		refViews();

		initToolbar();

		setListeners();

		initValues();

		initCallback();
	}

	private void refViews()
	{
		toolbar = findViewById(R.id.printer_zebra_toolbar);
		macAddress = findViewById(R.id.printer_zebra_settings_mac_addr_value);
	}

	private void initCallback()
	{
		// AndroidX requires registerForActivityResult to run before the activity is started, which
		// is why it is called from onCreate. The cast only selects this activity as the callback.
		activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResultCallback<ActivityResult>) this);
	}

	private void initToolbar()
	{
		setSupportActionBar(toolbar);
	}

	////////////////////////////////////////////////
	// INITS
	////////////////////////////////////////////////

	private ZebraPrinter getPrinterFromIntent()
	{
		Intent intent = getIntent();
		// A missing extra defaults to UNDEFINED's value, so an unknown model loads and saves no
		// address.
		return ZebraPrinter.getZebraPrinter(intent.getIntExtra("zebraPrinter", ZebraPrinter.UNDEFINED.getValue()));
	}

	private void setListeners()
	{
		macAddress.setOnClickListener(new MacAddressClicked());
	}

	private void initValues()
	{
		// UNDEFINED has no case here, so the field keeps the text it has from the layout.
		switch (getPrinterFromIntent())
		{
			case IMZ320:
			{
				setMacAddress(Settings.getPrinterMacAddrZebraImz320(this));
				break;
			}

			case RW420:
			{
				setMacAddress(Settings.getPrinterMacAddrZebraRw420(this));
				break;
			}

			case ZQ320:
			{
				setMacAddress(Settings.getPrinterMacAddrZebraZq320(this));
				break;
			}

		}
	}

	////////////////////////////////////////////////
	// FUNCTIONS
	////////////////////////////////////////////////

	private void launchBluetoothSearchActivity()
	{
		Intent intent = new Intent(this, BluetoothSearchActivity.class);
		intent.putExtra("req", INTENT_BT_ACTIVITY);
		activityResultLauncher.launch(intent);
	}

	@Override
	public void onActivityResult(ActivityResult result)
	{
		Intent data = result.getData();
		int resultCode = result.getResultCode();
		// All three conditions must hold. A cancelled search, a foreign result or a missing tag is
		// ignored.
		if (data != null && data.getIntExtra("req", 0) == INTENT_BT_ACTIVITY && resultCode == Activity.RESULT_OK)
		{
			String bluetoothAddress = data.getStringExtra("bluetoothAddress");
			// A null or empty address leaves the current text unchanged.
			if (bluetoothAddress != null && !bluetoothAddress.isEmpty())
			{
				setMacAddress(bluetoothAddress);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.printer_zebra_optionsmenu, _menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		int id = _item.getItemId();

		if (id == R.id.printer_zebra_optionsmenu_save)
		{
			save();
		}

		// Every menu item is reported as handled, not only save.
		return true;
	}

	////////////////////////////////////////////////////
	// FUNCTIONS
	////////////////////////////////////////////////////

	private void save()
	{
		// Uses the same mapping as initValues. With UNDEFINED nothing is stored, yet the "stored"
		// toast still shows and the screen closes.
		switch (getPrinterFromIntent())
		{
			case IMZ320:
			{
				Settings.setPrinterMacAddrZebraImz320(this, getMacAddress());

				break;
			}

			case RW420:
			{
				Settings.setPrinterMacAddrZebraRw420(this, getMacAddress());

				break;
			}

			case ZQ320:
			{
				Settings.setPrinterMacAddrZebraZq320(this, getMacAddress());

				break;
			}

		}

		Helper.showToast(this, R.string.stored);

		finish();
	}

	////////////////////////////////////////////////////
	// GETTER
	////////////////////////////////////////////////////

	private String getMacAddress()
	{
		return macAddress.getText().toString();
	}

	////////////////////////////////////////////////////
	// SETTER
	////////////////////////////////////////////////////

	private void setMacAddress(String _mac)
	{
		macAddress.setText(_mac);
	}

	////////////////////////////////////////////////////
	// CLASSES
	////////////////////////////////////////////////////

	// ENUM
	public enum ZebraPrinter
	{
		/**
		 * Each constant carries the int that travels in the intent extra. SettingsFragment sends
		 * getValue(), so these numbers must stay in step on both sides.
		 */
		UNDEFINED(0),
		IMZ320(1),
		RW420(2),
		ZQ320(3);

		private final int									value;

		ZebraPrinter(int _value) {
			this.value = _value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Linear search over the constants: getZebraPrinter(3) returns the one built with 3, while
		 * 9 matches none and yields UNDEFINED.
		 */
		public static ZebraPrinter getZebraPrinter(int _value)
		{
			for (ZebraPrinter printer : ZebraPrinter.values())
			{
				if (printer.value == _value)
				{
					return printer;
				}
			}

			return UNDEFINED;
		}
	}

	// LISTENER
	private class MacAddressClicked implements View.OnClickListener
	{
		@Override
		public void onClick(View _v)
		{
			launchBluetoothSearchActivity();
		}
	}
}
