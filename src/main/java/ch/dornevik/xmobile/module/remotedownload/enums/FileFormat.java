/*
 * File formats with integer codes from 0 to 4. getFileFormat maps a stored code back to its
 * constant and returns UNDEFINED for any other code, such as 7.
 */
package ch.dornevik.xmobile.module.remotedownload.enums;

public enum FileFormat {

    UNDEFINED(0),
    EUROPEAN(1),
    FRENCH(2),
    SPANISH(3),
    LISLE(4);

    private int value;

    private FileFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static FileFormat getFileFormat(int value) {
        for (FileFormat i : values()) {
            if (i.value == value) {
                return i;
            }
        }
        return UNDEFINED;
    }
}
