/*
 * Mutable entry holding a description, start and end times as long values and a duration in
 * minutes, all defaulting to empty or 0. The duration is stored separately and is not computed
 * from timeFrom and timeTo, so whatever sets these fields must keep the three consistent.
 */
package ch.dornevik.xmobile.module.timerecordings.models;

public class TimerecordingsHoursChildModel {

    private String description = "";
    private long timeFrom = 0;
    private long timeTo = 0;
    private int durationMinutes = 0;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(long timeTo) {
        this.timeTo = timeTo;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }
}
