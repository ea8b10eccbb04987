/*
 * Sends a prepared file to a print server through ObexPrint in the background, addressed by the
 * MAC address stored in settings.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.printer.obex.ObexPrint;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

public class PrintDornevikPrintserverDefaultProcess extends PrintProcess {
    private final File file;

    public PrintDornevikPrintserverDefaultProcess(Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String macAddress = Settings.getPrinterMacAddrDornevikPrintserver(context);
        // An empty address stops the job before any connection attempt. The problem is logged, and
        // a user-facing message is returned as the result.
        if (macAddress.isEmpty()) {
            XLog.e(context, LogType.GENERAL, "MAC Adresse für Dornevik PrintServer nicht gesetzt");
            return "Bitte MAC Adresse des Druckers in den Einstellungen hinterlegen";
        } else {
            return launchObexPrint(macAddress);
        }
    }

    /**
     * Connects first, then sends the file. This path returns null whatever connect and sendFile
     * do.
     */
    private String launchObexPrint(String macAddress) {
        ObexPrint obexPrint = new ObexPrint();
        obexPrint.connect(macAddress);
        obexPrint.sendFile(file);
        return null;
    }
}
