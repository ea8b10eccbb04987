/*
 * Holds one time stamp: its TimeType, a long timestamp, and a project number and name.
 */
package ch.dornevik.xmobile.module.timerecordings.models;

import ch.dornevik.xmobile.module.timerecording.enums.TimeType;

public class TimerecordingsStampModel {
    /**
     * Defaults are UNDEFINED, 0, 0 and an empty name, so no field is null until a setter stores
     * null.
     */
    private TimeType timeType = TimeType.UNDEFINED;
    private long timestamp = 0;
    private int projectNr = 0;
    private String projectName = "";

    public TimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(TimeType timeType) {
        this.timeType = timeType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        // The value is stored as given; this class neither sets its unit nor checks it.
        this.timestamp = timestamp;
    }

    public int getProjectNr() {
        return projectNr;
    }

    public void setProjectNr(int projectNr) {
        this.projectNr = projectNr;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
