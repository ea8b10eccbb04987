/*
 * Event that carries a single GpsState value, fixed at construction and read through getState.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.module.gps.enums.GpsState;

public class GPSConnectionStateChangedEvent {
    private GpsState state;

    public GPSConnectionStateChangedEvent(GpsState state) {
        this.state = state;
    }

    public GpsState getState() {
        return this.state;
    }
}
