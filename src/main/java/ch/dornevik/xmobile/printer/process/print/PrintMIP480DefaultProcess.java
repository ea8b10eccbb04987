/*
 * Prints a prepared file through the MIP480 printer type in the background and returns that
 * printer's result string.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.printer.types.MIP480;

import java.io.File;
import java.io.IOException;

public class PrintMIP480DefaultProcess extends PrintProcess {
    private File file;

    public PrintMIP480DefaultProcess(Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    protected String doInBackground(Void... voids) {
        MIP480 mip480 = new MIP480(context);
        try {
            return mip480.print(file);
        } catch (IOException e) {
            e.printStackTrace();
            return Helper.getExceptionString(e);
        }
    }
}
