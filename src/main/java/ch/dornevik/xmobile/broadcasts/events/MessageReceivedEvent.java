/*
 * Event that wraps one MessageModel reference, stored in the constructor and returned by
 * getMessage.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.databasehandler.model.MessageModel;

public class MessageReceivedEvent {
    private MessageModel message;

    public MessageReceivedEvent(MessageModel message) {
        this.message = message;
    }

    public MessageModel getMessage() {
        return this.message;
    }
}
