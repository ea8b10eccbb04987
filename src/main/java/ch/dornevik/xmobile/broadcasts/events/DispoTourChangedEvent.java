/*
 * Event that pairs a DispoTourModel with a Command. Both are stored as passed and read back
 * through getters.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.module.dispo.enums.Command;

public class DispoTourChangedEvent {
    private DispoTourModel dispoTour;
    /**
     * This is the dispo module's Command enum, a different type from the order module's Command
     * that the order events carry.
     */
    private Command command;

    public DispoTourChangedEvent(DispoTourModel dispoTour, Command command) {
        this.dispoTour = dispoTour;
        this.command = command;
    }

    public DispoTourModel getDispoTour() {
        return this.dispoTour;
    }

    public Command getCommand() {
        return this.command;
    }
}
