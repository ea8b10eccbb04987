/*
 * Event that wraps one OrderModel reference, set in the constructor and read through getOrder.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;

public class OrderTimesChangedEvent {
    private OrderModel order;

    public OrderTimesChangedEvent(OrderModel order) {
        this.order = order;
    }

    public OrderModel getOrder() {
        return this.order;
    }
}
