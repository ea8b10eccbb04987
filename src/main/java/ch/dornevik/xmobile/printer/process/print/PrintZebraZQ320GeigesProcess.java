/*
 * Asks the user which of two documents to print, then prints the order on a receipt printer in the
 * background. The public launchPrintProcess only opens the dialog. Each dialog button stores its
 * document number and starts the base print job. The background step connects, writes the built
 * document and disconnects.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.dialogs.StandardDialog;
import ch.dornevik.xmobile.documents.zebraReceipt.ZebraGeiges1662;
import ch.dornevik.xmobile.printer.types.ZebraZQ320;

public class PrintZebraZQ320GeigesProcess extends PrintProcess {
    /**
     * Holds the dialog choice: 1 for the material invoice button, 2 for the delivery invoice
     * button. It starts at 1 before any choice is made.
     */
    private int invoiceType = 1;
    private OrderModel order;

    public PrintZebraZQ320GeigesProcess(Context context, OrderModel order) {
        super(context);
        this.order = order;
    }

    @Override
    public void launchPrintProcess() {
        showDialog();
    }

    private void showDialog() {
        ((StandardDialog) new StandardDialog(context)
                .setTopColorRes(R.color.accent).setButtonsColorRes(R.color.accent).setIcon(R.drawable.ic_help_outline_white)
                .setTitle(R.string.print).setMessage(R.string.which_document_should_be_printed_question))
                .setPositiveButton(R.string.material_invoice, v -> launchPrintProcess(1))
                .setNegativeButton(R.string.delivery_invoice, v -> launchPrintProcess(2))
                .show();
    }

    private void launchPrintProcess(int invoiceType) {
        this.invoiceType = invoiceType;
        super.launchPrintProcess();
    }

    @Override
    protected String doInBackground(Void... voids) {
        ZebraZQ320 zebraZQ320 = new ZebraZQ320(context);
        if (zebraZQ320.connect()) {
            zebraZQ320.write(ZebraGeiges1662.getGeiges(order, context));
        }
        zebraZQ320.disconnect();
        return zebraZQ320.lastError;
    }
}
