/*
 * Event that pairs a DispoOrderModel with a Command. Both are stored as passed and exposed through
 * getters, so a listener learns which dispo order changed and by which command.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.module.order.enums.Command;

public class DispoOrderChangedEvent {
    private DispoOrderModel dispoOrder;
    /**
     * This Command comes from the order module's enums, not from the dispo module's Command that
     * DispoTourChangedEvent uses.
     */
    private Command command;

    public DispoOrderChangedEvent(DispoOrderModel dispoOrder, Command command) {
        this.dispoOrder = dispoOrder;
        this.command = command;
    }

    public DispoOrderModel getDispoOrder() {
        return this.dispoOrder;
    }

    public Command getCommand() {
        return this.command;
    }
}
