/*
 * Plain holder for one absence: its row id, number, time type, start and end, note, state, driver
 * number and a list of attachments. Getters and setters pass values through without checks. The
 * constructor gives every field but id a starting value, with the state UNDEFINED and the
 * attachment list empty.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.absence.enums.AbsenceState;

import java.util.ArrayList;
import java.util.List;

public class AbsenceModel {
    private long id;
    private int nr;
    private int timeType;
    private long start;
    private long end;
    private boolean timeExists;
    private String note;
    private AbsenceState state;
    private int driverNr;
    private List<AbsenceAttachmentModel> attachments;

    /**
     * id is left at Java's default 0; the list is created here so attachments can be added to a
     * fresh model without a null check.
     */
    public AbsenceModel() {

        nr = 0;
        timeType = 0;
        start = 0;
        end = 0;
        timeExists = false;
        note = "";
        state = AbsenceState.UNDEFINED;
        driverNr = 0;
        attachments = new ArrayList<>();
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

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean isTimeExists() {
        return timeExists;
    }

    public void setTimeExists(boolean timeExists) {
        this.timeExists = timeExists;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public AbsenceState getState() {
        return state;
    }

    public void setState(AbsenceState state) {
        this.state = state;
    }

    public int getDriverNr() {
        return driverNr;
    }

    public void setDriverNr(int driverNr) {
        this.driverNr = driverNr;
    }

    /**
     * Returns the stored list itself, so adding to it changes this model's attachments.
     */
    public List<AbsenceAttachmentModel> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the given list reference as is; later changes to that list show up here, and null is
     * stored if passed.
     */
    public void setAttachments(List<AbsenceAttachmentModel> attachments) {
        this.attachments = attachments;
    }
}
