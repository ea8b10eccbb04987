/*
 * Prints one order's receipt on a serial printer and reports failures to the user as toasts.
 * launchPrintProcess runs print, which creates a SerialPrinter, sends the order, releases the
 * printer and then checks the result. A construction failure ends the run before anything is sent.
 */
package ch.dornevik.xmobile.printer.process.serial;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.printer.serial.SerialPrinter;

import com.ftdi.j2xx.D2xxManager;

public class SerialPrinterProcess {
    private final Context context;
    private final OrderModel order;

    public SerialPrinterProcess(Context context, OrderModel order) {
        this.context = context;
        this.order = order;
    }

    public void launchPrintProcess() {
        print();
    }

    private void print() {
        SerialPrinter printer;
        try {
            printer = new SerialPrinter(context);
        } catch (D2xxManager.D2xxException e) {
            e.printStackTrace();
            Helper.showToast(context, "Fehler beim Einrichten des Druckers!");
            return;
        }
        boolean connected = printer.printReceipt(order);
        // The printer is released before the result is checked, so it is freed whether or not
        // printing succeeded.
        printer.destroy();

        if (!connected) {
            Helper.showToast(context, context.getString(R.string.printer_not_found));
        }
    }
}
