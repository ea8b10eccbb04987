/*
 * Socket connection states with codes 0 to 2. getGpsState maps a code back to its constant and
 * returns DISCONNECTED for unknown codes such as 3.
 */
package ch.dornevik.xmobile.module.socket.enums;

public enum SocketState {

    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2);


    private int value;

    private SocketState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static SocketState getGpsState(int value) {
        for (SocketState i : values()) {
            if (i.value == value) {
                return i;
            }
        }

        return DISCONNECTED;
    }
}
