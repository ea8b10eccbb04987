/*
 * Holds one expense entry: numeric links (nr, hoursNr, personNr), a timestamp, an int type, three
 * floats (quantity, valuation, amount), a note, a list of ExpenseAttachmentModel entries and a
 * sendToServer flag. amount is stored on its own, and no method here derives it from quantity and
 * valuation, so a caller that changes either one has to set amount as well.
 */
package ch.dornevik.xmobile.databasehandler.model;

import java.util.ArrayList;
import java.util.List;

public class ExpenseModel {
    private long id;
    private int nr;
    private int hoursNr;
    private int personNr;
    private long timestamp;
    private int type;
    /**
     * A float keeps about seven significant digits, so large values lose precision: 16777217 is
     * stored as 16777216.
     */
    private float quantity;
    private float valuation;
    private float amount;
    private String note;
    private List<ExpenseAttachmentModel> attachments;
    private boolean sendToServer;

    /**
     * Starts attachments as a new empty ArrayList, so getAttachments is non-null on a fresh
     * object; the numbers are 0, note empty, sendToServer false, and id keeps Java's default 0.
     */
    public ExpenseModel() {

        nr = 0;
        hoursNr = 0;
        personNr = 0;
        timestamp = 0;
        type = 0;
        quantity = 0;
        valuation = 0;
        amount = 0;
        note = "";
        attachments = new ArrayList<>();
        sendToServer = false;
    }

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

    public int getHoursNr() {
        return hoursNr;
    }

    public void setHoursNr(int hoursNr) {
        this.hoursNr = hoursNr;
    }

    public int getPersonNr() {
        return personNr;
    }

    public void setPersonNr(int personNr) {
        this.personNr = personNr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getValuation() {
        return valuation;
    }

    public void setValuation(float valuation) {
        this.valuation = valuation;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through it
     * changes this model.
     */
    public List<ExpenseAttachmentModel> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show up
     * here; a null argument makes getAttachments return null.
     */
    public void setAttachments(List<ExpenseAttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public boolean isSendToServer() {
        return sendToServer;
    }

    public void setSendToServer(boolean sendToServer) {
        this.sendToServer = sendToServer;
    }
}
