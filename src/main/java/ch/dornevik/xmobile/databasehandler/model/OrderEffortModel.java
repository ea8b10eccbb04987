/*
 * Holds one effort line of an order. It keeps a local id and a server id, the order number, the
 * effort's number, title, unit and quantity, a position and group, texts, material and dump
 * numbers, an orderSkipId and three flags. The constructor gives every field except id a neutral
 * value, and each field is read and written only through its getter and setter.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class OrderEffortModel {
    /**
     * The local key is a long, separate from the int idServer; the class never sets one from the
     * other, so a line can have a local id and still carry idServer 0.
     */
    private long id;
    private int idServer;
    private int orderNr;
    private int nr;
    private String title;
    private String unit;
    /**
     * Kept as a float, so a value such as 2.5 is stored as a fraction, within float precision.
     */
    private float quantity;
    private int positionNr;
    private String additionalText;
    private int groupNr;
    private String note;
    private int materialNr;
    private int dumpNr;
    private boolean materialOnCustomer;
    /**
     * Holds an int id; it stays 0, the constructor value, when setOrderSkipId is never called.
     */
    private int orderSkipId;
    private boolean effortFromVehicle;
    private boolean dumpInput;

    /**
     * dumpInput starts false here, whereas EffortModel starts its dumpInput true. A line built
     * here therefore reads false until setDumpInput is called, even if the matching EffortModel
     * holds true.
     */
    public OrderEffortModel() {

        idServer = 0;
        orderNr = 0;
        nr = 0;
        title = "";
        unit = "";
        quantity = 0;
        positionNr = 0;
        additionalText = "";
        groupNr = 0;
        note = "";
        materialNr = 0;
        dumpNr = 0;
        materialOnCustomer = false;
        orderSkipId = 0;
        effortFromVehicle = false;
        dumpInput = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdServer() {
        return idServer;
    }

    public void setIdServer(int idServer) {
        this.idServer = idServer;
    }

    public int getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public int getPositionNr() {
        return positionNr;
    }

    public void setPositionNr(int positionNr) {
        this.positionNr = positionNr;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public int getGroupNr() {
        return groupNr;
    }

    public void setGroupNr(int groupNr) {
        this.groupNr = groupNr;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getMaterialNr() {
        return materialNr;
    }

    public void setMaterialNr(int materialNr) {
        this.materialNr = materialNr;
    }

    public int getDumpNr() {
        return dumpNr;
    }

    public void setDumpNr(int dumpNr) {
        this.dumpNr = dumpNr;
    }

    public boolean isMaterialOnCustomer() {
        return materialOnCustomer;
    }

    public void setMaterialOnCustomer(boolean materialOnCustomer) {
        this.materialOnCustomer = materialOnCustomer;
    }

    public int getOrderSkipId() {
        return orderSkipId;
    }

    public void setOrderSkipId(int orderSkipId) {
        this.orderSkipId = orderSkipId;
    }

    public boolean isEffortFromVehicle() {
        return effortFromVehicle;
    }

    public void setEffortFromVehicle(boolean effortFromVehicle) {
        this.effortFromVehicle = effortFromVehicle;
    }

    public boolean isDumpInput() {
        return dumpInput;
    }

    public void setDumpInput(boolean dumpInput) {
        this.dumpInput = dumpInput;
    }
}
