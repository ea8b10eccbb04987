/*
 * Builds a receipt from the order and writes it to a receipt printer in the background, returning
 * the printer's last error text.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.documents.zebraReceipt.ReceiptsZebra;
import ch.dornevik.xmobile.printer.types.ZebraRW420;

public class PrintZebraRW420DefaultProcess extends PrintProcess {
    private OrderModel order;

    public PrintZebraRW420DefaultProcess(Context context, OrderModel order) {
        super(context);
        this.order = order;
    }

    @Override
    protected String doInBackground(Void... voids) {
        ZebraRW420 zebraRW420 = new ZebraRW420(context);
        // Writing happens only when connect succeeds. Disconnect runs either way, and lastError is
        // read only after it.
        if (zebraRW420.connect()) {
            ReceiptsZebra printer = new ReceiptsZebra(context);
            zebraRW420.write(printer.getReceipt(order));
        }
        zebraRW420.disconnect();
        return zebraRW420.lastError;
    }
}
