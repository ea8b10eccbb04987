/*
 * Severity levels with fixed integer codes for storage. getLogClass maps a code back and returns
 * UNDEFINED for any code with no matching constant, such as 7.
 */
package ch.dornevik.xmobile.module.log.enums;

public enum LogClass {
    UNDEFINED(0),
    INFO(1),
    WARNING(2),
    ERROR(3);

    private int value = 0;

    LogClass(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static LogClass getLogClass(int value) {
        for (LogClass entry : LogClass.values()) {
            if (entry.getValue() == value) {
                return entry;
            }
        }

        return UNDEFINED;
    }
}
