/*
 * Holds one long timestamp that is passed to the constructor and read through getTimestamp.
 */
package ch.dornevik.xmobile.module.timerecordings.models;

public class TimerecordingsHoursHeaderModel {

    private long timestamp = 0;

    public TimerecordingsHoursHeaderModel(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
