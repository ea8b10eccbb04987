/*
 * Storage movement kinds with integer codes. getMovementType maps a stored code back to its
 * constant and returns UNDEFINED (0) for any code outside 0 to 3, such as -1.
 */
package ch.dornevik.xmobile.module.storage.enums;

public enum MovementType {
    UNDEFINED(0),
    INCOMING(1),
    OUTGOING(2),
    INVENTORY(3),
    ;

    private int value;

    private MovementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static MovementType getMovementType(int value) {
        for (MovementType i : values()) {
            if (i.value == value) {
                return i;
            }
        }
        return UNDEFINED;
    }
}
