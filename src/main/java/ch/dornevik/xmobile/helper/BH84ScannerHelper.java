/*
 * Receives barcode scans that arrive as broadcasts with a fixed scan action and reads the scanned
 * text out of them. A caller registers its receiver here, reads each delivered intent with
 * getScannedBarcode, and later unregisters that same receiver instance.
 */
package ch.dornevik.xmobile.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BH84ScannerHelper {

    private static final String SCAN_ACTION = "com.rfid.SCAN";

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        // Exported, so scan broadcasts sent by another app can reach this receiver.
        context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Returns null when the intent has no "data" byte extra; otherwise the bytes are decoded with
     * the platform default charset.
     */
    public static String getScannedBarcode(Intent intent) {
        String content = null;
        byte[] bytes = intent.getByteArrayExtra("data");
        if (bytes != null) {
            content = new String(bytes);
        }
        return content;
    }

}
