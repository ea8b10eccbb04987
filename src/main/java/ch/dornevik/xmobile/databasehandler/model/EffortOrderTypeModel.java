/*
 * Pairs an effort number with an order type string as one record with its own id, read and written
 * only through getters and setters.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class EffortOrderTypeModel {
    private long id;
    private int effortNr;
    private String orderType;

    /**
     * effortNr starts at 0 and orderType as an empty string; id stays 0 until setId is called.
     */
    public EffortOrderTypeModel() {

        effortNr = 0;
        orderType = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getEffortNr() {
        return effortNr;
    }

    public void setEffortNr(int effortNr) {
        this.effortNr = effortNr;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
