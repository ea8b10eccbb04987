/*
 * Abstract base that holds one message string for the socket message subtypes.
 */
package ch.dornevik.xmobile.broadcasts.events;

public abstract class SocketMessage {
    /**
     * The field is package-private, so classes in this package can reassign it directly and not
     * only through the constructor.
     */
    String message;

    protected SocketMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
