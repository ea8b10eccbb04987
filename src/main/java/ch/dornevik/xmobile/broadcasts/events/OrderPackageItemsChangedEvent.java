/*
 * Event that wraps one OrderModel reference, set once in the constructor and returned by getOrder.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;

public class OrderPackageItemsChangedEvent {
    private OrderModel order;

    public OrderPackageItemsChangedEvent(OrderModel order) {
        this.order = order;
    }

    public OrderModel getOrder() {
        return this.order;
    }
}
