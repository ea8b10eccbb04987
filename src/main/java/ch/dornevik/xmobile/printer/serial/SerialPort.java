/*
 * Controls one FTDI USB-serial device through the D2xx driver. The constructor gets the driver
 * manager, open lists attached devices and opens and configures the only one, write sends raw
 * bytes, and destroyPort closes the device. The ft_device field carries the open device between
 * these calls, so callers must call open successfully before write.
 */
package ch.dornevik.xmobile.printer.serial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

public class SerialPort extends Activity {
    private final Context context;
    private final D2xxManager d2xxManager;
    private FT_Device ft_device = null;

    public SerialPort(Context context) throws D2xxManager.D2xxException {
        this.context = context;
        d2xxManager = D2xxManager.getInstance(context);
    }

    /**
     * Returns true for a newly opened device or one that is already open, and false when the
     * device count is not exactly one or opening fails.
     */
    public boolean open() {
        int devCount = d2xxManager.createDeviceInfoList(context);

        // Exactly one attached device is expected
        if (devCount == 1) {
            // A repeated call reuses the held device instead of opening it again.
            if (ft_device == null) {
                ft_device = d2xxManager.openByIndex(context, 0);
                if (ft_device != null && ft_device.isOpen()) {
                    Log.i(SerialPort.class.getName(), "Device wurde geöffnet");
                    SetConfig();
                    return true;
                } else {
                    Log.e(SerialPort.class.getName(), "Device konnte nicht geöffnet werden");
                    // Cleared so that a later open call tries again from the start.
                    ft_device = null;
                    return false;
                }
            } else {
                Log.i(SerialPort.class.getName(), "Device ist bereits geöffnet");
                return true;
            }
        } else {
            Log.e(SerialPort.class.getName(), "Kein oder zu viele Devices angeschlossen");
            return false;
        }
    }

    /**
     * Resets the bit mode, then sets 9600 baud, 8 data bits and flow-control mode 0 with the two
     * given control characters.
     */
    private void SetConfig() {
        ft_device.setBitMode((byte) 0, (byte) 0x0);
        ft_device.setBaudRate(9600);
        ft_device.setDataCharacteristics((byte) 8, (byte) 0, (byte) 0);
        ft_device.setFlowControl((short) 0, (byte) 0x0B, (byte) 0x0D);

        Log.i(SerialPort.class.getName(), "Device konfiguriert");
    }

    public void write( byte[] data) {
        if (!ft_device.isOpen()) {
            Log.e(SerialPort.class.getName(), "Device nicht offen");
            return;
        }

        // The latency timer is set again before every write, not once at open.
        ft_device.setLatencyTimer((byte) 16);
        ft_device.write(data);
    }

    /**
     * Does nothing when no device was opened or it is already closed.
     */
    protected void destroyPort() {
        if (ft_device != null && ft_device.isOpen()) {
            ft_device.close();
            Log.i(SerialPort.class.getName(), "Device erfolgreich geschlossen");
        }
    }
}
