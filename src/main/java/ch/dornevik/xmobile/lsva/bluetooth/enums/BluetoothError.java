/*
 * Lists the Bluetooth failure kinds of a declaration run. Each constant stores its own name as its
 * value, and getDescription maps it to the German text that LsvaListener logs and broadcasts.
 */
package ch.dornevik.xmobile.lsva.bluetooth.enums;

public enum BluetoothError {
    BT_OFF("BT_OFF"),
    BT_ADDR_NOT_VALID("BT_ADDR_NOT_VALID"),
    BT_DEVICE_NOT_FOUND("BT_DEVICE_NOT_FOUND"),
    BT_INIT_SOCKET_FAILED("BT_INIT_SOCKET_FAILED"),
    BT_CONN_SOCKET_FAILED("BT_CONN_SOCKET_FAILED"),
    SEND_ERROR("SEND_ERROR");

    private final String value;

    BluetoothError(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The default branch returns an empty string and is not reached by any current constant; a
     * null argument throws NullPointerException at the switch.
     */
    public static String getDescription(BluetoothError err) {
        switch (err) {
            case BT_OFF:
                return "Bluetooth ist ausgeschaltet.";
            case BT_ADDR_NOT_VALID:
                return "Bluetooth Adresse ist ungültig.";
            case BT_DEVICE_NOT_FOUND:
                return "Bluetooth Gerät wurde nicht gefunden.";
            case BT_INIT_SOCKET_FAILED:
                return "Bluetooth Socketinitialisierung fehlgeschlagen";
            case BT_CONN_SOCKET_FAILED:
                return "Bluetooth Socketverbindung fehlgeschlagen.";
            case SEND_ERROR:
                return "Bluetooth Send Error.";
            default:
                return "";
        }
    }
}
