/*
 * Stores one error message with a long timestamp; the constructor starts the timestamp at 0 and
 * the message as an empty string, leaves id at Java's default 0, and the setters store values
 * unchecked.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class ErrorMessageModel {
    private long id;
    private long timestamp;
    private String message;

    public ErrorMessageModel() {

        timestamp = 0;
        message = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
