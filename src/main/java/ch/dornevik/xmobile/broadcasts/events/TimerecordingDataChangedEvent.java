/*
 * Event with no payload; its type alone signals that time recording data changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class TimerecordingDataChangedEvent {
    public TimerecordingDataChangedEvent() {

    }
}
