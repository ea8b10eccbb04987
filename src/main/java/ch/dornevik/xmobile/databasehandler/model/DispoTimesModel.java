/*
 * Carries one time entry tied to a tour id and a station id, with a TimeTypeDispo type, start and
 * end times as longs, and a free-text note; every field has a getter and setter with no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;

public class DispoTimesModel {
    private long id;
    private int tourId;
    private int stationId;
    private TimeTypeDispo type;
    private long startTime;
    private long endTime;
    private String note;

    /**
     * Every field except id gets a neutral value: ids and times 0, type UNDEFINED, note the empty
     * string, so getNote returns non-null until setNote receives null.
     */
    public DispoTimesModel() {

        tourId = 0;
        stationId = 0;
        type = TimeTypeDispo.UNDEFINED;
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

    public int getTourId() {
        return tourId;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public TimeTypeDispo getType() {
        return type;
    }

    public void setType(TimeTypeDispo type) {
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

    /**
     * No order is enforced between start and end, so an end earlier than the start is stored as
     * given.
     */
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
