/*
 * Records one order state change: an order number, a DetailState, a timestamp, a ride number, a
 * position as float latitude and longitude with its own gpsTimestamp, and a sent flag.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.order.enums.DetailState;

public class OrderStateModel {
    private long id;
    private int orderNr;
    private DetailState state;
    private long timestamp;
    private int ride;
    private float latitude;
    private float longitude;
    /**
     * Kept apart from timestamp, so the time of the position can differ from the time of the state
     * change; nothing here compares the two.
     */
    private long gpsTimestamp;
    private boolean sent;

    /**
     * Every field except id starts at zero, false or UNDEFINED, so an entry without a position
     * reads latitude 0, longitude 0 and gpsTimestamp 0.
     */
    public OrderStateModel() {

        orderNr = 0;
        state = DetailState.UNDEFINED;
        timestamp = 0;
        ride = 0;
        latitude = 0;
        longitude = 0;
        gpsTimestamp = 0;
        sent = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public DetailState getState() {
        return state;
    }

    public void setState(DetailState state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRide() {
        return ride;
    }

    public void setRide(int ride) {
        this.ride = ride;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Only sets the flag; nothing in this class sends anything or resets the flag.
     */
    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
