/*
 * Hands a prepared file to the printer-share helper in the background and returns whatever string
 * its print call gives back as the job result.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.printer.types.PrinterShare;

import java.io.File;

public class PrintPrinterShareDefaultProcess extends PrintProcess {
    private File file;

    public PrintPrinterShareDefaultProcess(Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    protected String doInBackground(Void... voids) {
        PrinterShare printerShare = new PrinterShare(context);
        return printerShare.print(file);
    }
}
