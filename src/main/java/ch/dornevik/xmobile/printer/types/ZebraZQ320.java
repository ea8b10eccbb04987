/*
 * Connects to a Bluetooth label printer via the Zebra SDK, using the MAC address from
 * Settings.getPrinterMacAddrZebraZq320. Unlike a CPCL-only check, connect accepts either the CPCL
 * or the LINE_PRINT language. write pushes text as ISO-8859-1 bytes, and disconnect closes the
 * link. Callers run connect, then write, then disconnect on the same instance, sharing
 * printerConnection. A false result leaves its reason in lastError.
 */
package ch.dornevik.xmobile.printer.types;

import android.content.Context;

import ch.dornevik.xmobile.transfer.Settings;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import org.apache.http.util.EncodingUtils;

public class ZebraZQ320 {

    private Connection printerConnection;
    /**
     * Written only on failure and never cleared, so it is meaningful only directly after a call
     * has returned false.
     */
    public String lastError;
    private Context context;

    public ZebraZQ320(Context context) {
        this.context = context;
    }

    public boolean connect() {
        String printerMacAddr = Settings.getPrinterMacAddrZebraZq320(context);
        if (printerMacAddr.isEmpty()) {
            this.lastError = "Keine MAC Adresse in Settings definiert.";
            return false;
        }

        // Assigned before open, so a connection rejected by the language check below is still
        // open, and disconnect must still be called.
        printerConnection = new BluetoothConnection(printerMacAddr);
        try {
            printerConnection.open();
        } catch (ConnectionException e) {
            sleep(1000);
            this.lastError = "Verbindung mit dem Drucker konnte nicht hergestellt werden.";
            return false;
        }

        // Check if printer uses cpcl or line print
        if (printerConnection.isConnected()) {
            try {
                PrinterLanguage pl = ZebraPrinterFactory.getInstance(printerConnection).getPrinterControlLanguage();
                // Any other language, or a null result, gives the error. For example, ZPL is
                // rejected after a 1-second pause.
                if (!(pl == PrinterLanguage.CPCL || pl == PrinterLanguage.LINE_PRINT)) {
                    sleep(1000);
                    this.lastError = "Der Drucker verwendet nicht CPCL. (Aktuell: " + pl + ")";
                    return false;
                }
            } catch (ConnectionException e) {
                sleep(1000);
                this.lastError = "Verbindung zu ZebraPrinter fehlgeschlagen.";
                return false;
            } catch (ZebraPrinterLanguageUnknownException e) {
                sleep(1000);
                this.lastError = "Ung\u00fcltige PrinterLanguage.";
                return false;
            }
        }

        // Returned as well when isConnected is false after open, because the language check is
        // then skipped.
        return true;
    }

    public void disconnect() {
        try {
            if (printerConnection != null) {
                printerConnection.close();
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
    }

    public boolean write(String print) {
        try {
            printerConnection.write(EncodingUtils.getBytes(print, "ISO-8859-1"));
            // Blocks the caller for 5 seconds after each write and fails if connect has not
            // succeeded first.
            sleep(5000);
        } catch (ConnectionException e) {
            this.lastError = "Druckerverbindung fehlgeschlagen.";
            return false;
        }
        return true;
    }

    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
