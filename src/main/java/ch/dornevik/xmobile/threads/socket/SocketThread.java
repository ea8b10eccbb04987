/*
 * Runs the protocol connection on its own thread and reconnects until stopped. Each pass creates a
 * fresh ProtocolHandler and calls startProtocol; whether that returns or throws, the handler is
 * closed and dropped, DISCONNECTED is broadcast, and the thread pauses 500 ms.
 */
package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.socket.enums.SocketState;

/**
 * Thread zur Verarbeitung des Kommunikationsprotokolls
 */
public class SocketThread implements Runnable {
    private static final String TAG = SocketThread.class.getSimpleName();
    private Thread socketThread = null;
    // Protokollverbindung
    private ProtocolHandler protocolHandler = null;
    // Zur Kontrolle des Threads
    public volatile boolean socketThreadAktiv = true;
    private final Context context;
    public SocketThread(final Context context){
        this.context = context;
    }
    public void start() {
        socketThread = new Thread(this);
        socketThread.start();
        XLog.i(context, LogType.SOCKET, "Socket Thread gestartet");
    }
    @Override
    public void run() {
        while (socketThreadAktiv) {
            try {
                if (protocolHandler == null) {
                    protocolHandler = new ProtocolHandler(context);
                    // Verbindungsinitialisierung und Aufruf der Ereignisse
                    protocolHandler.startProtocol();
                }
            } catch (Exception e) {
                XLog.e(context, LogType.SOCKET, e);
            } finally {
                // Runs after every pass, so each handler is closed once and the next pass creates
                // a new one.
                if (protocolHandler != null) {
                    protocolHandler.closeSocket();
                    protocolHandler = null;
                }
            }
            BroadcastHandler.fireServerConnectionStateChangedEvent(SocketState.DISCONNECTED);
            try {
                // An interrupt only cuts the pause short before socketThreadAktiv is checked
                // again.
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
                continue;
            }
        }
        XLog.i(context, LogType.SOCKET, "Socket Thread gestoppt");
    }
    public Thread getThread() {
        return socketThread;
    }
    public void stop() {
        socketThreadAktiv = false;
        // The field is read once into a local so a handler nulled by the thread meanwhile is not
        // dereferenced; type 0 avoids the timeout error broadcast.
        ProtocolHandler handler = protocolHandler;
        if (handler != null) {
            handler.setTimeout(true, (byte) 0);
        }
    }
}
