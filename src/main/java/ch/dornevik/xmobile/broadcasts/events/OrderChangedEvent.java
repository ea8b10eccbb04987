/*
 * Event that pairs an OrderModel with the order module's Command. Both are stored as passed and
 * exposed through getters, so listeners learn which order changed and by which command.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.order.enums.Command;

public class OrderChangedEvent {
    private OrderModel order;
    private Command command;

    public OrderChangedEvent(OrderModel order, Command command) {
        this.order = order;
        this.command = command;
    }

    public OrderModel getOrder() {
        return this.order;
    }

    public Command getCommand() {
        return this.command;
    }
}
