/*
 * Prints by copying the PDF into the folder from Settings.getPrinterPathMip480, naming the copy
 * with a Helper.timeNowString() prefix and an underscore.
 */
package ch.dornevik.xmobile.printer.types;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MIP480 {

    Context context;

    public MIP480(Context context) {
        this.context = context;
    }

    /**
     * Null means success, as with the other printers here; a failed copy is thrown as IOException
     * rather than returned as text.
     */
    public String print(File pdfFile) throws IOException {
        FileUtils.copyFile(pdfFile, new File(Settings.getPrinterPathMip480(context), Helper.timeNowString() + "_" + pdfFile.getName()));
        return null;
    }

}
