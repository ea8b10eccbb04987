/*
 * Shows found Bluetooth devices as rows with the device name and hardware address, taken from the
 * list at the given position, on alternating backgrounds.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;

import java.util.ArrayList;

public class BluetoothSearchArrayAdapter extends ArrayAdapter<BluetoothDevice> {

	Context context;
	ArrayList<BluetoothDevice> devices;

	public BluetoothSearchArrayAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		super(context, R.layout.bluetooth_search_row, devices);
		this.context = context;
		this.devices = devices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.bluetooth_search_row, parent, false);

		TextView name = (TextView) rowView.findViewById(R.id.bluetooth_search_row_name);
		TextView mac = (TextView) rowView.findViewById(R.id.bluetooth_search_row_mac);

		// Odd positions get the alternate background colour, so neighbouring rows differ.
		if (position % 2 != 0) {
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		BluetoothDevice value = devices.get(position);
		// BluetoothDevice.getName can be null when the name is not known; a null text leaves the
		// name field empty while the address still shows.
		name.setText(value.getName());
		mac.setText(value.getAddress());

		return rowView;
	}

}
