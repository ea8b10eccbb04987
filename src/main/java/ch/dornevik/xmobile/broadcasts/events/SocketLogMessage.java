/*
 * SocketMessage subtype that keeps a second, short form of the text next to the full message held
 * by the base class.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class SocketLogMessage extends SocketMessage {
    private String messageShort;

    public SocketLogMessage(String message, String messageShort) {
        super(message);
        this.messageShort = messageShort;
    }

    public String getMessageShort() {
        return this.messageShort;
    }
}
