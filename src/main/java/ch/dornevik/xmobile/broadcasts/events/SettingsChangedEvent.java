/*
 * Event with no payload; its type alone signals that settings changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class SettingsChangedEvent {
    public SettingsChangedEvent() {

    }
}
