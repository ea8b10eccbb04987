/*
 * Holds an error title and message, both fixed once the event is built.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class ErrorReceivedEvent {
    private final String title;
    private final String message;

    public ErrorReceivedEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
