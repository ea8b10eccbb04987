/*
 * Event that wraps one DispoOrderModel reference. The reference is stored as passed in the
 * constructor and returned by its getter, and a null reference is not rejected.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;

public class DispoEffortChangedEvent {
    private DispoOrderModel dispoOrder;

    public DispoEffortChangedEvent(DispoOrderModel dispoOrder) {
        this.dispoOrder = dispoOrder;
    }

    public DispoOrderModel getDispoOrder() {
        return this.dispoOrder;
    }
}
