/*
 * Prints a prepared file through a mobile-printer helper in the background.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.printer.types.SamsungMobilePrinter;

import java.io.File;

public class PrintSamsungMobilePrinterDefaultProcess extends PrintProcess {
    private File file;

    public PrintSamsungMobilePrinterDefaultProcess(Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A fresh helper object is created on each run, and its print result string is returned
        // unchanged.
        SamsungMobilePrinter samsungMobilePrinter = new SamsungMobilePrinter(context);
        return samsungMobilePrinter.print(file);
    }
}
