/*
 * Mutable holder for a workshop damage: a number, a vehicle number, a repair type text and a list
 * of repair types, a title, a note, a start date, a kilometre reading, and a source and a state
 * enum. The constructor gives every field but id a non-null start value, including an empty list.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageSource;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;

import java.util.ArrayList;
import java.util.List;

public class WorkshopDamageModel {
    private long id;
    private int nr;
    private int vehicleNr;
    /**
     * The repairType text and the repairTypes list are separate, and nothing here derives one from
     * the other or keeps them in step.
     */
    private String repairType;
    private List<WorkshopRepairTypeModel> repairTypes;
    private String title;
    private String note;
    private long dateFrom;
    /**
     * km is an int, so readings above Integer.MAX_VALUE cannot be stored; it starts at 0.
     */
    private int km;
    private WorkshopDamageSource source;
    private WorkshopDamageState state;

    public WorkshopDamageModel() {

        nr = 0;
        vehicleNr = 0;
        repairType = "";
        // getRepairTypes returns this same list, not a copy, so a caller can add entries to it
        // directly, and setRepairTypes replaces it with the caller's list, which may be null.
        repairTypes = new ArrayList<>();
        title = "";
        note = "";
        dateFrom = 0;
        km = 0;
        source = WorkshopDamageSource.UNDEFINED;
        state = WorkshopDamageState.UNDEFINED;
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

    public int getVehicleNr() {
        return vehicleNr;
    }

    public void setVehicleNr(int vehicleNr) {
        this.vehicleNr = vehicleNr;
    }

    public String getRepairType() {
        return repairType;
    }

    public void setRepairType(String repairType) {
        this.repairType = repairType;
    }

    public List<WorkshopRepairTypeModel> getRepairTypes() {
        return repairTypes;
    }

    public void setRepairTypes(List<WorkshopRepairTypeModel> repairTypes) {
        this.repairTypes = repairTypes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public WorkshopDamageSource getSource() {
        return source;
    }

    public void setSource(WorkshopDamageSource source) {
        this.source = source;
    }

    public WorkshopDamageState getState() {
        return state;
    }

    public void setState(WorkshopDamageState state) {
        this.state = state;
    }
}
