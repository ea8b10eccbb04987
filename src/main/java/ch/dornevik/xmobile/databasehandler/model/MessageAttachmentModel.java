/*
 * Describes one attachment linked to a message through messageId, with an AttachmentState, a name
 * and a count of sending attempts.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.message.enums.AttachmentState;

public class MessageAttachmentModel {
    private long id;
    private long messageId;
    private AttachmentState state;
    private String name;
    /**
     * There is no increment method, so raising the count means reading it and passing the new
     * value to the setter; no upper bound is enforced.
     */
    private int numberOfSendingAttempts;

    /**
     * Starts messageId and the attempt count at 0, state at UNDEFINED and name as an empty string;
     * id keeps Java's default 0.
     */
    public MessageAttachmentModel() {

        messageId = 0;
        state = AttachmentState.UNDEFINED;
        name = "";
        numberOfSendingAttempts = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public AttachmentState getState() {
        return state;
    }

    public void setState(AttachmentState state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfSendingAttempts() {
        return numberOfSendingAttempts;
    }

    public void setNumberOfSendingAttempts(int numberOfSendingAttempts) {
        this.numberOfSendingAttempts = numberOfSendingAttempts;
    }
}
