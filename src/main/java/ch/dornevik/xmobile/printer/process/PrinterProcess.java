/*
 * Dispatches a print request to one print job chosen from the printer saved in settings.
 * launchPrintProcess turns that setting into a Printer value, then builds the matching job and
 * starts it. Four printer kinds send a ready-made file, and the others build their output from the
 * order. The receipt-printer model with two job variants picks one by the project setting. Any
 * value that matches no case falls back to generating a PDF of the order. A new job object is
 * created on every call, so no print state is kept between calls.
 */
package ch.dornevik.xmobile.printer.process;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.printer.enums.Printer;
import ch.dornevik.xmobile.printer.process.pdf.PdfPrinterDefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintMIP480DefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintPrinterShareDefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintSamsungMobilePrinterDefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintDornevikPrintserverDefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintZebraIMZ320DefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintZebraRW420DefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintZebraZQ320DefaultProcess;
import ch.dornevik.xmobile.printer.process.print.PrintZebraZQ320GeigesProcess;
import ch.dornevik.xmobile.printer.process.serial.SerialPrinterProcess;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

public class PrinterProcess {
    private final Context context;

    public PrinterProcess(Context context) {
        this.context = context;
    }

    public void launchPrintProcess(File file, OrderModel order) {
        // The stored setting is read on every call, so a printer change in settings applies to the
        // next print without recreating this object.
        Printer printer = Printer.getPrinter(Settings.getPrinter(context));
        switch (printer) {
            case MIP_480:
                // File-based printers need the already rendered file. With a null file nothing is
                // started and the caller gets no signal. The order is not used on these paths.
                if (file != null) {
                    new PrintMIP480DefaultProcess(context, file).launchPrintProcess();
                }
                break;
            case PRINTERSHARE:
                if (file != null) {
                    new PrintPrinterShareDefaultProcess(context, file).launchPrintProcess();
                }
                break;
            case SAMSUNG_MOBILE_PRINTER:
                if (file != null) {
                    new PrintSamsungMobilePrinterDefaultProcess(context, file).launchPrintProcess();
                }
                break;
            case DORNEVIK_PRINTSERVER:
                if (file != null) {
                    new PrintDornevikPrintserverDefaultProcess(context, file).launchPrintProcess();
                }
                break;
            case ZEBRA_IMZ320:
                // Order-based jobs build their own output from the order and ignore the file
                // argument.
                new PrintZebraIMZ320DefaultProcess(context, order).launchPrintProcess();
                break;
            case ZEBRA_RW420:
                new PrintZebraRW420DefaultProcess(context, order).launchPrintProcess();
                break;
            case ZEBRA_ZQ320:
                // Only the project check decides which of the two job variants runs for this
                // printer model.
                if (Settings.getProject(context) == Project.GEIGES) {
                    new PrintZebraZQ320GeigesProcess(context, order).launchPrintProcess();
                } else {
                    new PrintZebraZQ320DefaultProcess(context, order).launchPrintProcess();
                }
                break;
            case SERIAL_PRINTER:
                new SerialPrinterProcess(context, order).launchPrintProcess();
                break;
            // Every printer value without its own case lands here and gets a PDF of the order
            // instead of a print.
            default:
                new PdfPrinterDefaultProcess(context, order).launchPdfProcess();
        }
    }
}
