/*
 * Event that carries one boolean, fixed at construction, which isActive reports back.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class GPSModuleStateChangedEvent {
    private boolean active;

    public GPSModuleStateChangedEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }
}
