/*
 * Lets the user pick the Bluetooth address of the print-server printer and store it, or send that
 * printer a reboot command. onCreate binds the views, fills a list with the device's paired
 * Bluetooth devices and preloads the address field from the stored setting. Tapping a list row
 * copies that device's address into the field. The save handler lowercases and stores whatever the
 * field holds, then closes the screen. The reboot handler connects to the field's address and
 * sends "reboot". The devices list is shared with the adapter, so the adapter shows whatever that
 * list holds after notifyDataSetChanged.
 */
package ch.dornevik.xmobile.activities.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.BluetoothSearchArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.printer.obex.ObexPrint;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class PrinterDornevikPrintServerSettingsActivity extends AppCompatActivity
{
	private Toolbar								toolbar							= null;

	private BluetoothSearchArrayAdapter			adapter							= null;

	/**
	 * Backing list handed to the adapter in initAdapter. It is refilled in place rather than
	 * replaced, so the adapter keeps pointing at the same list.
	 */
	private ArrayList<BluetoothDevice>			devices							= null;

	private ListView							listView						= null;
	private EditText							macAddr							= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.printer_dornevik_print_server_settings);

		refViews();

		init();

		setListeners();

		listView.setOnItemClickListener(new DeviceClicked());
	}

	private void refViews()
	{
		toolbar = findViewById(R.id.printer_dornevik_print_server_settings_toolbar);
		listView = findViewById(R.id.printer_dornevik_print_server_settings_listview);
		macAddr = findViewById(R.id.printer_dornevik_print_server_settings_mac_addr_value);
	}

	private void init()
	{
		initToolbar();
		initList();
		// Order matters: initAdapter needs the list from initList, and initValues refreshes
		// through the adapter, so it must run last.
		initAdapter();
		initValues();
	}

	private void initToolbar()
	{
		setSupportActionBar(toolbar);
	}

	private void initList()
	{
		devices = new ArrayList<>();
	}

	private void initAdapter()
	{
		adapter = new BluetoothSearchArrayAdapter(this, devices);

		listView.setAdapter(adapter);
	}

	private void initValues()
	{
		macAddr.setText(Settings.getPrinterMacAddrDornevikPrintserver(this));

		refreshDevices(getPairedDevices());
	}

	private void setListeners()
	{
		listView.setOnItemClickListener(new DeviceClicked());
	}

	private void refreshDevices(Set<BluetoothDevice> _devices)
	{
		// A null set means the permission check failed, and the list keeps its previous contents,
		// which are empty on first load.
		if (_devices != null)
		{
			devices.clear();
			devices.addAll(_devices);

			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("MissingPermission")
	private Set<BluetoothDevice> getPairedDevices()
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// From API level S the runtime permission is BLUETOOTH_CONNECT, and older versions check
		// the legacy BLUETOOTH permission. Only the newer branch shows a toast when the permission
		// is refused.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				Helper.showToast(this, R.string.bluetooth_permission);
				return null;
			}
		}else{
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
		}
		return bluetoothAdapter.getBondedDevices();
	}

	/**
	 * The public View-parameter signature is the form an XML onClick attribute requires.
	 */
	public void saveClicked(View _v)
	{
		save();
	}

	private void save()
	{
		// The text is lowercased before storing, so "0A" is saved as "0a". An empty field is
		// stored as well.
		Settings.setPrinterMacAddrDornevikPrintserver(this, macAddr.getText().toString().toLowerCase());

		finish();
	}

	public void rebootClicked(View _v)
	{
		reboot();
	}

	private void reboot()
	{
		// Without an address there is nothing to connect to, so a toast is shown and no command is
		// sent.
		if (macAddr.getText().toString().isEmpty())
		{
			Helper.showToast(this, R.string.no_printer_selected);

			return;
		}

		ObexPrint obexPrint = new ObexPrint();

		obexPrint.connect(macAddr.getText().toString());

		obexPrint.sendCommand("reboot");
	}

	////////////////////////////////////
	// CLASSES
	////////////////////////////////////

	// LISTENERS
	private class DeviceClicked implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> _parent, View _v, int _pos, long _id)
		{
			// Returns the device at the tapped position of the shared list. requireNonNull throws
			// rather than letting a null device reach getAddress.
			BluetoothDevice device = adapter.getItem(_pos);

			macAddr.setText(Objects.requireNonNull(device).getAddress());
		}
	}
}
