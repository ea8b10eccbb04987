/*
 * Records delivered and returned quantities for one package item of an order. The record is keyed
 * locally by id, carries a serverId, links by orderId and packageItemNr, and also holds an
 * OrderOrigin, a note and an edited flag for the delivered quantity. The constructor gives each
 * field except id a neutral value.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.general.enums.OrderOrigin;

public class OrderPackageItemControlModel {
    private long id;
    private OrderOrigin orderOrigin;
    private int serverId;
    private int nr;
    private int orderId;
    private int packageItemNr;
    /**
     * Both quantities are floats stored as given; nothing here checks that quantityReturned stays
     * within quantityDelivered or that either is non-negative.
     */
    private float quantityDelivered;
    private float quantityReturned;
    private String note;
    /**
     * Independent of quantityDelivered: setQuantityDelivered does not touch this flag, so it
     * changes only through setQuantityDeliveredEdited.
     */
    private boolean quantityDeliveredEdited;

    /**
     * orderOrigin starts as OrderOrigin.UNDEFINED and both quantities at 0, so a fresh record
     * reads as nothing delivered and nothing returned; id stays 0 until setId is called.
     */
    public OrderPackageItemControlModel() {

        orderOrigin = OrderOrigin.UNDEFINED;
        serverId = 0;
        nr = 0;
        orderId = 0;
        packageItemNr = 0;
        quantityDelivered = 0;
        quantityReturned = 0;
        note = "";
        quantityDeliveredEdited = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public OrderOrigin getOrderOrigin() {
        return orderOrigin;
    }

    public void setOrderOrigin(OrderOrigin orderOrigin) {
        this.orderOrigin = orderOrigin;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getPackageItemNr() {
        return packageItemNr;
    }

    public void setPackageItemNr(int packageItemNr) {
        this.packageItemNr = packageItemNr;
    }

    public float getQuantityDelivered() {
        return quantityDelivered;
    }

    public void setQuantityDelivered(float quantityDelivered) {
        this.quantityDelivered = quantityDelivered;
    }

    public float getQuantityReturned() {
        return quantityReturned;
    }

    public void setQuantityReturned(float quantityReturned) {
        this.quantityReturned = quantityReturned;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isQuantityDeliveredEdited() {
        return quantityDeliveredEdited;
    }

    public void setQuantityDeliveredEdited(boolean quantityDeliveredEdited) {
        this.quantityDeliveredEdited = quantityDeliveredEdited;
    }
}
