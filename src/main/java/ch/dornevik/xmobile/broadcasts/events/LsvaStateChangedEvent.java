/*
 * Event that carries an LsvaState and a message string. Both fields are final, so an instance
 * cannot change after construction, and neither value is checked for null.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.module.lsva.enums.LsvaState;

public class LsvaStateChangedEvent {
    private final LsvaState state;
    private final String message;

    public LsvaStateChangedEvent(LsvaState state, String message) {
        this.state = state;
        this.message = message;
    }

    public LsvaState getState() {
        return this.state;
    }

    public String getMessage() {
        return this.message;
    }
}
