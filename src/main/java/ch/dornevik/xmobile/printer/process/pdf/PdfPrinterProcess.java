package ch.dornevik.xmobile.printer.process.pdf;

import android.content.Context;
import android.content.Intent;

import ch.dornevik.xmobile.activities.general.PDFViewer;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;

import java.io.File;

/**
 * Base for processes that turn one order into a PDF. Subclasses decide how the PDF is created.
 */
public abstract class PdfPrinterProcess {
    protected Context context;
    protected OrderModel order;


    public PdfPrinterProcess(Context context, OrderModel order) {
        this.context = context;
        this.order = order;
    }


    /**
     * Open the PDFViewer activity to display the pdf
     *
     * @param file The pdf as File
     */
    protected void launchPDFViewer(File file) {
        // Set the caller context for the viewer
        PDFViewer.callerContext = context;
        String filePath = file.getAbsolutePath();
        long orderId = order.getId();
        // The path and order id travel as extras under these exact keys, so renaming them breaks
        // the hand-over to the viewer.
        Intent intent = new Intent(context, PDFViewer.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * Save the pdf as an order file entry in the database
     *
     * @param pdf File representing the created pdf
     */
    protected void sendPdfToServer(File pdf) {
        // Nothing is transmitted here. A single row is inserted, keyed by order number and bare
        // file name (not the path), typed DELIVERY_RECEIPT with action ADD and stamped with the
        // current wall-clock milliseconds.
        OrderFileModel orderFileModel = new OrderFileModel();
        orderFileModel.setFileName(pdf.getName());
        orderFileModel.setOrderNr(order.getNr());
        orderFileModel.setTimestamp(System.currentTimeMillis());
        orderFileModel.setFileType(FileType.DELIVERY_RECEIPT);
        orderFileModel.setAction(FileAction.ADD);
        OrderFileTable orderFileTable = new OrderFileTable(context);
        orderFileTable.insert(orderFileModel);
    }

    /**
     * Entry point that subclasses use to start PDF creation.
     */
    public abstract void launchPdfProcess();
}
