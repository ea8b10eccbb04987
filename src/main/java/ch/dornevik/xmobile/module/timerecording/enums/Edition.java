/*
 * Time-recording editions with codes 0 to 3. getEdition maps a stored code back to its constant
 * and returns UNDEFINED for unknown codes. Timerecording enables projects only for ADVANCED.
 */
package ch.dornevik.xmobile.module.timerecording.enums;

public enum Edition {
    UNDEFINED(0),
    BASIC(1),
    STANDARD(2),
    ADVANCED(3),
    ;

    private int value;

    private Edition(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static Edition getEdition(int value) {
        for (Edition i : values()) {
            if (i.value == value) {
                return i;
            }
        }
        return UNDEFINED;
    }
}
