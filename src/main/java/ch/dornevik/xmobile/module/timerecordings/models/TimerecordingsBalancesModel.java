/*
 * A mutable holder for time balances: attendance, overtime in minutes and several vacation day
 * counts. Each field has a getter and a setter and starts at a neutral default.
 */
package ch.dornevik.xmobile.module.timerecordings.models;

import ch.dornevik.xmobile.module.timerecordings.AttendanceState;

public class TimerecordingsBalancesModel {

    /**
     * Starts as UNDEFINED. The fields have package access, so other classes in this package can
     * read or write them without the accessors.
     */
    AttendanceState attendanceState = AttendanceState.UNDEFINED;
    /**
     * Whole minutes only, because an int cannot hold fractions of a minute.
     */
    int overtimeMin = 0;
    /**
     * The vacation counts are floats so that half days such as 0.5 fit. All of them start at 0.
     */
    float vacationDaysToday = 0;
    float vacationDaysTodayGross = 0;
    float vacationDaysTransfer = 0;
    float vacationDaysTaken = 0;
    float vacationDaysTakenGross = 0;
    float vacationDaysPlanned = 0;
    /**
     * Stored for readers only; this class never subtracts vacationDaysPlanned from any other
     * count.
     */
    boolean showVacationMinusPlanned = false;

    public AttendanceState getAttendanceState() {
        return attendanceState;
    }

    /**
     * No check is made; any value, including null, is stored as given.
     */
    public void setAttendanceState(AttendanceState attendanceState) {
        this.attendanceState = attendanceState;
    }

    public int getOvertimeMin() {
        return overtimeMin;
    }

    /**
     * Negative values are kept as given, because nothing here limits the range.
     */
    public void setOvertimeMin(int overtimeMin) {
        this.overtimeMin = overtimeMin;
    }

    public float getVacationDaysToday() {
        return vacationDaysToday;
    }

    public void setVacationDaysToday(float vacationDaysToday) {
        this.vacationDaysToday = vacationDaysToday;
    }

    public float getVacationDaysTodayGross() {
        return vacationDaysTodayGross;
    }

    public void setVacationDaysTodayGross(float vacationDaysTodayGross) {
        this.vacationDaysTodayGross = vacationDaysTodayGross;
    }

    public float getVacationDaysTransfer() {
        return vacationDaysTransfer;
    }

    public void setVacationDaysTransfer(float vacationDaysTransfer) {
        this.vacationDaysTransfer = vacationDaysTransfer;
    }

    public float getVacationDaysTaken() {
        return vacationDaysTaken;
    }

    public void setVacationDaysTaken(float vacationDaysTaken) {
        this.vacationDaysTaken = vacationDaysTaken;
    }

    public float getVacationDaysTakenGross() {
        return vacationDaysTakenGross;
    }

    public void setVacationDaysTakenGross(float vacationDaysTakenGross) {
        this.vacationDaysTakenGross = vacationDaysTakenGross;
    }

    public float getVacationDaysPlanned() {
        return vacationDaysPlanned;
    }

    public void setVacationDaysPlanned(float vacationDaysPlanned) {
        this.vacationDaysPlanned = vacationDaysPlanned;
    }

    public boolean isShowVacationMinusPlanned() {
        return showVacationMinusPlanned;
    }

    public void setShowVacationMinusPlanned(boolean showVacationMinusPlanned) {
        this.showVacationMinusPlanned = showVacationMinusPlanned;
    }
}
