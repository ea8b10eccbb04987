/*
 * Renders the order as a receipt and writes it to a receipt printer on a background run, returning
 * the printer's last error.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.documents.zebraReceipt.ReceiptsZebra;
import ch.dornevik.xmobile.printer.types.ZebraIMZ320;

public class PrintZebraIMZ320DefaultProcess extends PrintProcess {
    private OrderModel order;

    public PrintZebraIMZ320DefaultProcess(Context context, OrderModel order) {
        super(context);
        this.order = order;
    }

    @Override
    protected String doInBackground(Void... voids) {
        ZebraIMZ320 zebraIMZ320 = new ZebraIMZ320(context);
        // The receipt is built and written only after a successful connect. Disconnect still runs
        // on both outcomes, and lastError is read after it.
        if (zebraIMZ320.connect()) {
            ReceiptsZebra printer = new ReceiptsZebra(context);
            zebraIMZ320.write(printer.getReceipt(order));
        }
        zebraIMZ320.disconnect();
        return zebraIMZ320.lastError;
    }
}
