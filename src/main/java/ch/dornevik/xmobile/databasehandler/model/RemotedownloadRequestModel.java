/*
 * Mutable holder for one request: two timestamps as longs, a vehicle string and a day count, plus
 * an id that stays 0 until setId is called.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class RemotedownloadRequestModel {
    private long id;
    private long timestamp;
    /**
     * timestampReceived is kept apart from timestamp, both start at 0, and the class never reads
     * the clock to set either one.
     */
    private long timestampReceived;
    private String vehicle;
    /**
     * days is a plain int with no range check, so 0 and negative values are kept as given.
     */
    private int days;

    public RemotedownloadRequestModel() {

        timestamp = 0;
        timestampReceived = 0;
        vehicle = "";
        days = 0;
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

    public long getTimestampReceived() {
        return timestampReceived;
    }

    public void setTimestampReceived(long timestampReceived) {
        this.timestampReceived = timestampReceived;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
