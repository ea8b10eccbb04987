package ch.dornevik.xmobile.threads.socket;

import java.util.TimerTask;

/**
 * Das Objekt wird nach Ablauf der in der Timertask angegebenen Zeit ausgeführt
 */
public class WaitTimeout extends TimerTask {
    private byte packageType;
    private SocketHandler socketHandler;
    public WaitTimeout(SocketHandler socketHandler, byte packageType) {
        this.socketHandler = socketHandler;
        this.packageType = packageType;
    }
    @Override
    public void run() {
        if (socketHandler != null) {
            socketHandler.setTimeout(true, packageType);
        }
    }
}
