/*
 * Stores one location sample: a long timestamp, float latitude and longitude, and float direction
 * and speed, each set and read without range checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class GPSLocationModel {
    private long id;
    private long timestamp;
    private float latitude;
    private float longitude;
    private float direction;
    private float speed;

    /**
     * All values start at 0, so a sample that was never filled in reads as latitude 0 and
     * longitude 0 rather than as missing.
     */
    public GPSLocationModel() {

        timestamp = 0;
        latitude = 0;
        longitude = 0;
        direction = 0;
        speed = 0;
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

    public float getLatitude() {
        return latitude;
    }

    /**
     * A float holds about seven significant digits, so a latitude such as 47.1234567 can come back
     * slightly changed after storage.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
