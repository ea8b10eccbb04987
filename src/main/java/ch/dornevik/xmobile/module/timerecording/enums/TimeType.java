package ch.dornevik.xmobile.module.timerecording.enums;

// The numbers are not in the source: they follow the order UNDEFINED, COME, GO, PROJECTCHANGE that the code implies.
public enum TimeType {
    UNDEFINED(0),
    COME(1),
    GO(2),
    PROJECTCHANGE(3),
    ;

    private int value;

    private TimeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unknown values map to UNDEFINED rather than failing.
     */
    public static TimeType getType(int value) {
        for (TimeType i : values()) {
            if (i.value == value) {
                return i;
            }
        }
        return UNDEFINED;
    }
}
