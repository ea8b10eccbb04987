/*
 * Event with no payload; its type alone signals that workshop data changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class WorkshopChangedEvent {
    public WorkshopChangedEvent() {

    }
}
