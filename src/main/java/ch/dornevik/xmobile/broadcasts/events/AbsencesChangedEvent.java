/*
 * Event with no payload; creating it alone signals that absences changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class AbsencesChangedEvent {
    public AbsencesChangedEvent() {

    }
}
