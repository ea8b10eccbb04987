/*
 * Plain holder for one dispo effort: row id, server id, number, dispoOrderServerId, position,
 * title, unit, quantity, text and note. Getters and setters pass values through without checks.
 * The constructor starts the numbers at 0 and the texts empty, leaving id at Java's default 0.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class DispoEffortModel {
    private long id;
    private int serverId;
    private int nr;
    /**
     * A plain int matched by value only; no order object is referenced here.
     */
    private int dispoOrderServerId;
    private int position;
    private String title;
    private String unit;
    /**
     * quantity is a float, so fractional amounts fit, but only with about seven significant
     * digits.
     */
    private float quantity;
    private String text;
    private String note;

    public DispoEffortModel() {

        serverId = 0;
        nr = 0;
        dispoOrderServerId = 0;
        position = 0;
        title = "";
        unit = "";
        quantity = 0;
        text = "";
        note = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getDispoOrderServerId() {
        return dispoOrderServerId;
    }

    public void setDispoOrderServerId(int dispoOrderServerId) {
        this.dispoOrderServerId = dispoOrderServerId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
