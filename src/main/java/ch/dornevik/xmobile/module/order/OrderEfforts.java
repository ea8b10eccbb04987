/*
 * Queues an efforts package for an order by inserting a StatePackageModel row typed
 * ORDER_EFFORTS_PACKAGE, with the order number as its state and the current time. No network call
 * happens here, because the row is only written to StatePackageTable.
 */
package ch.dornevik.xmobile.module.order;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;

public class OrderEfforts {

    public static void send (Context context, OrderModel order) {
        final StatePackageModel spm = new StatePackageModel();

        spm.setPackageType(Definitions.ORDER_EFFORTS_PACKAGE);
        spm.setState(order.getNr());
        spm.setTimestamp(System.currentTimeMillis());

        final StatePackageTable spt = new StatePackageTable(context);

        spt.insert(spm);
    }

}
