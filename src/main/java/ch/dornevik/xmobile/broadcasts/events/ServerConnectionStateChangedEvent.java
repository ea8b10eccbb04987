/*
 * Event that carries one SocketState, stored at construction and returned by getSocketState; it
 * has no setter.
 */
package ch.dornevik.xmobile.broadcasts.events;

import ch.dornevik.xmobile.module.socket.enums.SocketState;

public class ServerConnectionStateChangedEvent {
    private SocketState socketState;

    public ServerConnectionStateChangedEvent(SocketState socketState) {
        this.socketState = socketState;
    }

    public SocketState getSocketState() {
        return this.socketState;
    }
}
