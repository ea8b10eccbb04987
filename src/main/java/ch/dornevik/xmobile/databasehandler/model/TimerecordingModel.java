/*
 * Mutable holder for one time record: a timestamp, the person, time type and project numbers, a
 * TimeType value, and a GPS position with its own timestamp. Every field but id starts at 0 or
 * UNDEFINED.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.timerecording.enums.TimeType;

public class TimerecordingModel {
    private long id;
    private long timestamp;
    private int personNr;
    /**
     * timetypeNr and timeType are stored side by side and set by separate setters, and nothing
     * here keeps them consistent, so a caller that changes one must decide what happens to the
     * other.
     */
    private int timetypeNr;
    private TimeType timeType;
    private int projectNr;
    /**
     * latitude and longitude are floats, which hold about seven significant digits, and both start
     * at 0; gpsTimestamp is set apart from timestamp, so the two can differ.
     */
    private float latitude;
    private float longitude;
    private long gpsTimestamp;

    public TimerecordingModel() {

        timestamp = 0;
        personNr = 0;
        timetypeNr = 0;
        timeType = TimeType.UNDEFINED;
        projectNr = 0;
        latitude = 0;
        longitude = 0;
        gpsTimestamp = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPersonNr() {
        return personNr;
    }

    public void setPersonNr(int personNr) {
        this.personNr = personNr;
    }

    public int getTimetypeNr() {
        return timetypeNr;
    }

    public void setTimetypeNr(int timetypeNr) {
        this.timetypeNr = timetypeNr;
    }

    public TimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(TimeType timeType) {
        this.timeType = timeType;
    }

    public int getProjectNr() {
        return projectNr;
    }

    public void setProjectNr(int projectNr) {
        this.projectNr = projectNr;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }
}
