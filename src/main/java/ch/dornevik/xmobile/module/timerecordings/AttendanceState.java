/*
 * Attendance states keyed by integer code. No constant has code 1, so getType(1), like any other
 * unknown code, returns UNDEFINED (0).
 */
package ch.dornevik.xmobile.module.timerecordings;

public enum AttendanceState {
    UNDEFINED(0),
    ABSENT(2),
    ATTENDANT(3),
    ;


    private int value;

    private AttendanceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static AttendanceState getType(int value) {
        for (AttendanceState i : values()) {
            if (i.value == value) {
                return i;
            }
        }
        return UNDEFINED;
    }
}
