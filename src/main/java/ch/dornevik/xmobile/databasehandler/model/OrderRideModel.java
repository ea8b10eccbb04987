/*
 * Holds the data of one order ride as a mutable bean whose getters and setters read and assign
 * each field directly, with no validation, conversion or side effects. A new instance starts with
 * neutral values, so no getter returns null unless a caller has passed null to a setter.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.order.enums.Charging;

/**
 * this model field contains one order ride
 */
public class OrderRideModel {

    /**
     * variables
     */
    private long id;
    /**
     * id has no initializer and so starts at 0, the Java default for long; the remaining fields
     * are given explicit defaults.
     */
    private int nr = 0;
    private int orderNr = 0;
    private int orderEffortServerId = 0;
    /**
     * Start and end are independent longs; nothing here requires endTime to be at or after
     * startTime.
     */
    private long startTime = 0;
    private long endTime = 0;
    private String deliveryNoteNr = "";
    private float quantity = 0;
    private Charging charging = Charging.UNDEFINED;
    private String note = "";
    /**
     * Stays false until setSentToServer is called; the model does not change it on its own.
     */
    private boolean sentToServer = false;

    /**
     * getter/setter
     */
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

    public int getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public int getOrderEffortServerId() {
        return this.orderEffortServerId;
    }

    public void setOrderEffortServerId(int orderEffortServerId) {
        this.orderEffortServerId = orderEffortServerId;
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

    public String getDeliveryNoteNr() {
        return deliveryNoteNr;
    }

    public void setDeliveryNoteNr(String deliveryNoteNr) {
        this.deliveryNoteNr = deliveryNoteNr;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public Charging getCharging() {
        return charging;
    }

    public void setCharging(Charging charging) {
        this.charging = charging;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSentToServer() {
        return sentToServer;
    }

    public void setSentToServer(boolean sentToServer) {
        this.sentToServer = sentToServer;
    }
}
