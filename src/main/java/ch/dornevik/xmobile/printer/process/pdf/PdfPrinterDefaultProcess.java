/*
 * Generates a PDF for the order and, once it exists, records it as an order file entry and then
 * opens it in the viewer.
 */
package ch.dornevik.xmobile.printer.process.pdf;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.documents.pdf.PdfProcess;
import ch.dornevik.xmobile.helper.Helper;

import java.io.File;

public class PdfPrinterDefaultProcess extends PdfPrinterProcess{
    public PdfPrinterDefaultProcess(Context context, OrderModel order) {
        super(context, order);
    }

    @Override
    public void launchPdfProcess() {
        PdfProcess pdfProcess = new PdfProcess(context, order, true);
        // The listener is attached before execute so it is already in place when creation
        // finishes.
        pdfProcess.setOnPdfCreatedListener(new PdfCreatedListener());
        pdfProcess.execute();
    }

    private class PdfCreatedListener implements PdfProcess.OnPdfCreatedListener {

        @Override
        public void onPdfCreated(File file) {
            // A null file means generation failed. Then only a toast is shown, and nothing is
            // stored or displayed.
            if (file != null) {
                sendPdfToServer(file);
                launchPDFViewer(file);
            } else {
                Helper.showToast(context, R.string.pdf_could_not_be_generated);
            }
        }
    }
}
