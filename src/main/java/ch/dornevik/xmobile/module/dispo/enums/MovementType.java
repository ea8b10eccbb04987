package ch.dornevik.xmobile.module.dispo.enums;

// The codes are not in the source: "L" and "A" are taken from the code's own terms Laden and Abladen (LADEAUFTRAG, ABLADEAUFTRAG).
public enum MovementType {

    UNDEFINED(""),
    LOAD("L"),
    UNLOAD("A");

    private String value;

    MovementType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null, unknown codes and the empty string all return UNDEFINED, never null.
     */
    public static MovementType getMovementType(String value) {
        for (MovementType type : MovementType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }

        return UNDEFINED;
    }
}
