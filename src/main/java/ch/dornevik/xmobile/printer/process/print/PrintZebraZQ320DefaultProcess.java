/*
 * Builds the order's receipt and sends it to a receipt printer in the background, handing back the
 * printer's last error.
 */
package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.documents.zebraReceipt.ReceiptsZebra;
import ch.dornevik.xmobile.printer.types.ZebraZQ320;

public class PrintZebraZQ320DefaultProcess extends PrintProcess {
    private OrderModel order;

    public PrintZebraZQ320DefaultProcess(Context context, OrderModel order) {
        super(context);
        this.order = order;
    }

    @Override
    protected String doInBackground(Void... voids) {
        ZebraZQ320 zebraZQ320 = new ZebraZQ320(context);
        // The receipt is generated and written only on a successful connect. Disconnect follows in
        // both cases, before lastError is returned.
        if (zebraZQ320.connect()) {
            ReceiptsZebra printer = new ReceiptsZebra(context);
            zebraZQ320.write(printer.getReceipt(order));
        }
        zebraZQ320.disconnect();
        return zebraZQ320.lastError;
    }
}
