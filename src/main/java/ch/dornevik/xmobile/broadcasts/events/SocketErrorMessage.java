/*
 * SocketMessage subtype that adds no state; the type itself marks the message as an error.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class SocketErrorMessage extends SocketMessage {
    public SocketErrorMessage(String message) {
        super(message); 
    }
}
