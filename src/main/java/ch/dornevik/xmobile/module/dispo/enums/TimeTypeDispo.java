/*
 * Maps integer time type codes to constants.
 */
package ch.dornevik.xmobile.module.dispo.enums;

public enum TimeTypeDispo {

    UNDEFINED(0),
    LOADTIME(1),
    UNLOADTIME(2),
    WAITTIME(3),
    PAUSETIME(4);

    private int value;

    TimeTypeDispo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code outside 0–4 returns UNDEFINED, the same constant that code 0 gives.
     */
    public static TimeTypeDispo getTime(int value) {
        TimeTypeDispo[] Values = TimeTypeDispo.values();

        for (TimeTypeDispo type : Values) {
            if (type.value == value) {
                return type;
            }
        }

        return UNDEFINED;
    }

}
