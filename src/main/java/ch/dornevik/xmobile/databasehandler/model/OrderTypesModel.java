/*
 * Holds one order type as a mutable bean: a code and name plus boolean switches for repeating,
 * delivery notes and the editing, adding, quantity, additional text and sort of efforts. Getters
 * return and setters assign each field directly with no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

/**
 * this model field contains one order type
 */
public class OrderTypesModel {

    /**
     * variables
     */
    private long id;
    /**
     * code and name start as empty strings, so they are not null until a setter passes null.
     */
    private String code = "";
    private String name = "";
    private boolean orderRepeatable = false;
    private boolean orderWithDeliveryNote = false;
    private boolean effortsEditable = false;
    private boolean effortsAddable = false;
    /**
     * This is the only switch that starts true; every other boolean in the class starts false, so
     * a new instance has quantity editing on and all other switches off.
     */
    private boolean effortsQuantityEditable = true;
    private boolean effortsAdditionalTextEditable = false;
    private boolean effortSortEditable = false;

    /**
     * getter/setter
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOrderRepeatable() {
        return orderRepeatable;
    }

    public void setOrderRepeatable(boolean orderRepeatable) {
        this.orderRepeatable = orderRepeatable;
    }

    /**
     * Read and written only through this pair; the class does not link it to orderRepeatable or
     * any other switch.
     */
    public boolean isOrderWithDeliveryNote() {
        return orderWithDeliveryNote;
    }

    public void setOrderWithDeliveryNote(boolean orderWithDeliveryNote) {
        this.orderWithDeliveryNote = orderWithDeliveryNote;
    }

    public boolean isEffortsEditable() {
        return effortsEditable;
    }

    public void setEffortsEditable(boolean effortsEditable) {
        this.effortsEditable = effortsEditable;
    }

    public boolean isEffortsAddable() {
        return effortsAddable;
    }

    public void setEffortsAddable(boolean effortsAddable) {
        this.effortsAddable = effortsAddable;
    }

    public boolean isEffortsQuantityEditable() {
        return effortsQuantityEditable;
    }

    public void setEffortsQuantityEditable(boolean effortsQuantityEditable) {
        this.effortsQuantityEditable = effortsQuantityEditable;
    }

    public boolean isEffortsAdditionalTextEditable() {
        return effortsAdditionalTextEditable;
    }

    public void setEffortsAdditionalTextEditable(boolean effortsAdditionalTextEditable) {
        this.effortsAdditionalTextEditable = effortsAdditionalTextEditable;
    }

    /**
     * The field and accessor use the singular effortSort, unlike the plural efforts prefix of the
     * other switches.
     */
    public boolean isEffortSortEditable() {
        return effortSortEditable;
    }

    public void setEffortSortEditable(boolean effortSortEditable) {
        this.effortSortEditable = effortSortEditable;
    }

}
