/*
 * Lists the device's paired Bluetooth devices and returns the one the user taps. onCreate links
 * the list to the shared devices list and registers the result launcher, then checks the adapter.
 * With no adapter the screen closes, with Bluetooth off it asks the system to turn Bluetooth on,
 * and otherwise it loads the paired devices at once. The answer to the enable request arrives in
 * onActivityResult, which loads the devices on success. Tapping an item sets RESULT_OK with the
 * device address and closes the screen.
 */
package ch.dornevik.xmobile.activities.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.BluetoothSearchArrayAdapter;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

/* The bluetooth search activity is used to search for all paired bluetooth devices */
/* If the bluetooth adapter is not enabled, it shows a dialog to enable it */
/* Returns: The mac address of the bluetooth device that is selected by the user */

@SuppressWarnings("deprecation")
public class BluetoothSearchActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult>
{
    /**
     * Put into the enable request as the "req" extra; the launcher API does not use it as a
     * request code.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSearchArrayAdapter arrayAdapter = null;
    /**
     * Backing list owned by this activity and shared with the adapter. refreshList changes it in
     * place and then notifies the adapter, instead of replacing the list.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private Toolbar toolbar;
    private ListView list = null;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_search);
        refViews();
        initToolbar();
        initListAdapter();
        // The launcher has to be registered here, before the activity starts, because
        // initBluetoothAdapter may launch the enable request right away.
        initCallback();
        initBluetoothAdapter();
    }

    private void refViews()
    {
        toolbar = findViewById(R.id.bluetooth_search_toolbar);
        list = findViewById(R.id.bluetooth_search_list);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private void initListAdapter()
    {
        list.setOnItemClickListener(new ListItemClicked());
        arrayAdapter = new BluetoothSearchArrayAdapter(this, devices);
        list.setAdapter(arrayAdapter);
    }

    private void initCallback()
    {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    private void initBluetoothAdapter()
    {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth get a toast and the screen closes. The return also keeps the
        // code below from using a null adapter.
        if(bluetoothAdapter == null)
        {
            Helper.showToast(this, R.string.no_bluetooth_adapter_found);
            finish();
            return;
        }

        if(!bluetoothAdapter.isEnabled())
        {
            launchBluetoothRequestIntent();
            return;
        }
        getPairedDevices();
    }

    private void refreshList(Set<BluetoothDevice> devicesSet)
    {
        // Clears the list first so that devices no longer paired drop out; the order of the set
        // decides the order of the list.
        devices.clear();
        devices.addAll(devicesSet);
        arrayAdapter.notifyDataSetChanged();
    }

    private void launchBluetoothRequestIntent()
    {
        // From API 31 on, the connect permission governs this call, while earlier versions check
        // the older Bluetooth permission. Without the permission the method returns silently and
        // no enable prompt appears.
        if (Build.VERSION.SDK_INT >= 31)
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
        }
        else
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
        }

        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        i.putExtra("req", REQUEST_ENABLE_BLUETOOTH);
        activityResultLauncher.launch(i);
    }

    @Override
    public void onActivityResult(ActivityResult result)
    {
        // Any result other than RESULT_OK, such as the user declining, shows a toast and leaves
        // the list as it is.
        switch(result.getResultCode())
        {
            case RESULT_OK:
                getPairedDevices();
                break;
            default:
                Helper.showToast(this, R.string.bluetooth_disabled);
                break;
        }
    }

    private void getPairedDevices()
    {
        if (Build.VERSION.SDK_INT >= 31)
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                // The request returns at once, so the list is left as it is, and a later refresh
                // picks up a newly granted permission.
                PermissionHelper.requestPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                return;
            }
        }
        else
        {
            // Below API 31 the permission request is made, and the method still goes on to load
            // the paired devices in the same call.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
            {
                PermissionHelper.requestPermission(this, Manifest.permission.BLUETOOTH);
            }
        }

        refreshList(bluetoothAdapter.getBondedDevices());
    }

    private Intent getReturnIntent(BluetoothDevice item)
    {
        // The address goes under "bluetoothAddress", the key the caller reads. "req" repeats the
        // starting intent's extra, or 0 when it has none.
        Intent returnIntent = new Intent(this, BluetoothSearchActivity.class);
        returnIntent.putExtra("bluetoothAddress", item.getAddress());
        returnIntent.putExtra("req", getIntent().getIntExtra("req", 0));
        return returnIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.bluetooth_search_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.bluetooth_search_optionsmenu_refresh)
        {
            // When Bluetooth is off, a refresh first launches the enable prompt and then reads the
            // paired devices in the same step. If the prompt succeeds, onActivityResult loads the
            // devices a second time.
            if(!bluetoothAdapter.isEnabled())
            {
                launchBluetoothRequestIntent();
            }
            getPairedDevices();
        }
        return true;
    }

    private class ListItemClicked implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            BluetoothDevice item = arrayAdapter.getItem(i);
            // The tapped position indexes the adapter's current items; requireNonNull throws if
            // the adapter returns no item for that position.
            setResult(RESULT_OK, getReturnIntent(Objects.requireNonNull(item)));
            finish();
        }
    }
}
