/*
 * Event that wraps one DispoTourModel reference. The reference is set in the constructor and
 * returned by its getter, and the event holds no other state.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;

public class DispoTimesChangedEvent {
    private DispoTourModel dispoTour;

    public DispoTimesChangedEvent(DispoTourModel dispoTour) {
        this.dispoTour = dispoTour;
    }

    public DispoTourModel getDispoTour() {
        return this.dispoTour;
    }
}
