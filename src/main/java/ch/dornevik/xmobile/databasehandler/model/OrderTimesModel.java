/*
 * Mutable holder for one timed entry of an order: order and ride numbers, a TimeTypeOrder kind, a
 * start and an end time as longs, and a note. A caller fills it through the setters and reads it
 * back through the getters, and nothing here checks values or links fields to each other.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;

public class OrderTimesModel {
    /**
     * The constructor does not set id, so it stays at the Java default of 0 until setId is called.
     */
    private long id;
    private int orderNr;
    private int rideNr;
    private TimeTypeOrder type;
    private long startTime;
    /**
     * Nothing keeps endTime at or after startTime, and both start at 0.
     */
    private long endTime;
    private String note;

    public OrderTimesModel() {

        orderNr = 0;
        rideNr = 0;
        type = TimeTypeOrder.UNDEFINED;
        startTime = 0;
        endTime = 0;
        note = "";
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

    public int getRideNr() {
        return rideNr;
    }

    public void setRideNr(int rideNr) {
        this.rideNr = rideNr;
    }

    public TimeTypeOrder getType() {
        return type;
    }

    public void setType(TimeTypeOrder type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
