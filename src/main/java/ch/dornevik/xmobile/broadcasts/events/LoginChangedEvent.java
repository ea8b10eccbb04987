/*
 * Event with no payload; its type alone signals a login change.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class LoginChangedEvent {
    public LoginChangedEvent() {

    }
}
