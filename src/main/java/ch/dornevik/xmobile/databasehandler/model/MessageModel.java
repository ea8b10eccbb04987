/*
 * Holds one message: a number, a timestamp, administrator and subject strings, body text, a
 * MessageState, an attachment count, and the flags read and withReadConfirmation.
 * numberOfAttachments is only a stored count; nothing here ties it to MessageAttachmentModel
 * records, so it holds whatever value the last setter call passed.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.message.enums.MessageState;

public class MessageModel {
    private long id;
    private int nr;
    private long timestamp;
    private String administrator;
    private String subject;
    private String text;
    private MessageState state;
    private int numberOfAttachments;
    private boolean read;
    private boolean withReadConfirmation;

    /**
     * Every field except id gets a neutral start: numbers 0, strings empty, state UNDEFINED and
     * both flags false.
     */
    public MessageModel() {

        nr = 0;
        timestamp = 0;
        administrator = "";
        subject = "";
        text = "";
        state = MessageState.UNDEFINED;
        numberOfAttachments = 0;
        read = false;
        withReadConfirmation = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAdministrator() {
        return administrator;
    }

    public void setAdministrator(String administrator) {
        this.administrator = administrator;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageState getState() {
        return state;
    }

    public void setState(MessageState state) {
        this.state = state;
    }

    public int getNumberOfAttachments() {
        return numberOfAttachments;
    }

    /**
     * Not validated, so zero and negative values are stored as given.
     */
    public void setNumberOfAttachments(int numberOfAttachments) {
        this.numberOfAttachments = numberOfAttachments;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Sets only this flag; state is unchanged and withReadConfirmation is not consulted.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isWithReadConfirmation() {
        return withReadConfirmation;
    }

    public void setWithReadConfirmation(boolean withReadConfirmation) {
        this.withReadConfirmation = withReadConfirmation;
    }
}
