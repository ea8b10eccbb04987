/*
 * Event with no payload; its type alone signals that tanks changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class TanksChangedEvent {
    public TanksChangedEvent() {

    }
}
