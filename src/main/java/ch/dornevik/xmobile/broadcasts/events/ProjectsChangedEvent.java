/*
 * Event with no payload; its type alone signals that projects changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class ProjectsChangedEvent {
    public ProjectsChangedEvent() {

    }
}
