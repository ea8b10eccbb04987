/*
 * Starts an external mobile print app through its custom PRINT action, passing the PDF URI and the
 * printer MAC address as extras, with a Wi-Fi Direct connection type. print returns null once the
 * activity has started, or a message string when no MAC is set or the start fails.
 */
package ch.dornevik.xmobile.printer.types;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

public class SamsungMobilePrinter {
    private final Context context;

    public SamsungMobilePrinter(Context context) {
        this.context = context;
    }

    public String print(File pdfFile) {
        Uri uri = Uri.fromFile(pdfFile);
        uri = UriHelper.getIntentUri(context, uri);

        String printerMacAddr = Settings.getPrinterMacAddrSamsungMobilePrinter(context);
        // An empty MAC from Settings stops the method before any intent is built, and the message
        // goes back to the caller instead of an exception.
        if (printerMacAddr.isEmpty()) {
            return "Keine MAC Adresse in Settings definiert";
        }

        try {
            Intent mobilePrinterIntent = new Intent("com.sec.print.mobileprint.action.PRINT");
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.CONTENT", uri);
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.CONTENT_TYPE", "DOCUMENT");
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.OPTION_TYPE", "DOCUMENT_PRINT");
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.CONNECT_MAC", printerMacAddr);
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.CONNECTION_TYPE", "WIFI-DIRECT");
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.JOB_NAME", "Untitled");
            mobilePrinterIntent.putExtra("com.sec.print.mobileprint.extra.AUTO_RETURN", "TRUE");
            context.startActivity(mobilePrinterIntent);
            return null;
        } catch (Exception e) {
            return Helper.getExceptionString(e);
        }
    }

}
