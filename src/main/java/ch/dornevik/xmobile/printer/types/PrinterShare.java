/*
 * Sends a PDF to an external printing app by starting an ACTION_VIEW intent for the package in
 * PACKAGE_NAME. print returns null once the activity has started, or an error string when no
 * activity can handle the intent.
 */
package ch.dornevik.xmobile.printer.types;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.UriHelper;

import java.io.File;

public class PrinterShare {

    private final Context context;
    private static final String PACKAGE_NAME = "com.dynamixsoftware.printershare";

    public PrinterShare(Context context) {
        this.context = context;
    }

    public String print(File pdfFile) {
        Uri uri = Uri.fromFile(pdfFile);
        // The plain file URI is converted by UriHelper.getIntentUri before it is handed over, and
        // FLAG_GRANT_READ_URI_PERMISSION below lets the receiving app read it.
        uri = UriHelper.getIntentUri(context, uri);

        try {
            Intent printIntent = new Intent(Intent.ACTION_VIEW);
            printIntent.setPackage(PACKAGE_NAME);
            printIntent.setDataAndType(uri, "application/pdf");
            printIntent.putExtra("return", true);
            printIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(printIntent);
        } catch (ActivityNotFoundException e) {
            return Helper.getExceptionString(e);
        }
        return null;
    }

}
