/*
 * Lets the user type the Samsung mobile printer's MAC address, prefilled with the stored value,
 * and stores it when save is tapped. Leaving without saving keeps the old value.
 */
package ch.dornevik.xmobile.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.transfer.Settings;

/* Printer settings for samsung mobile printer */
/* User can type manually the mac address */
public class PrinterSamsungMobilePrinterSettingsActivity extends AppCompatActivity
{
    private EditText macAddr = null;
    private Button save = null;
    private Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_samsung_mobile_printer_settings);

        toolbar = findViewById(R.id.printer_samsung_mobile_printer_toolbar);
        macAddr = findViewById(R.id.printer_samsung_mobile_printer_settings_mac_addr_value);
        save = findViewById(R.id.printer_samsung_mobile_printer_settings_save);

        setSupportActionBar(toolbar);
        macAddr.setText(Settings.getPrinterMacAddrSamsungMobilePrinter(this));
        save.setOnClickListener(new SaveListener());
    }

    private void save()
    {
        // Only the case changes: "AA:BB:CC:DD:EE:FF" is stored as "aa:bb:cc:dd:ee:ff". Any text is
        // saved, even empty text, and the screen then closes.
        Settings.setPrinterMacAddrSamsungMobilePrinter(this, macAddr.getText().toString().toLowerCase());
        finish();
    }

    private class SaveListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            save();
        }
    }
}
