/*
 * Categories for log entries, each with a fixed integer code. XLog uses the constant's name as the
 * logcat tag, and getLogType returns UNDEFINED for codes without a constant, such as 42.
 */
package ch.dornevik.xmobile.module.log.enums;

public enum LogType {
    UNDEFINED(0),
    SOCKET(1),
    GPS(2),
    JSON(3),
    LSVA(4),
    RDL(5),
    GENERAL(6),
    SERVICE(7),
    ITEXT(8),
    DOWNLOAD(9);

    private int value = 0;

    LogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static LogType getLogType(int value) {
        for (LogType entry : LogType.values()) {
            if (entry.getValue() == value) {
                return entry;
            }
        }

        return UNDEFINED;
    }
}
