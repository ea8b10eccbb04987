/*
 * Runs a GPS object on its own Looper thread so that location callbacks have a thread to arrive
 * on, and stops it again. The stopped flag, guarded by the object's lock, lets a stop that comes
 * before run reaches its lock keep the GPS object from being created.
 */
package ch.dornevik.xmobile.threads.gps;

import android.content.Context;
import android.os.Looper;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.module.gps.enums.GpsState;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.notifications.Notifications;

public class GPSThread implements Runnable {

    private Context context;

    private Looper gpsLooper;
    private GPS gps;
    private boolean stopped;

    public GPSThread(Context context) {
        this.context = context;
    }

    public void start() {
        // start gps thread
        synchronized (this) {
            // Reset under the lock so that a stopped instance can be started again.
            stopped = false;
        }
        new Thread(this).start();
        XLog.i(context, LogType.GPS, "GPS Thread gestartet");
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            if (stopped) {
                return;
            }
            gpsLooper = Looper.myLooper();

            gps = new GPS(context);
        }

        // Blocks and delivers location callbacks until stop quits this Looper.
        Looper.loop();
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
        }
        try {
            // gps and gpsLooper are still null if run has not created them; the resulting
            // exceptions are logged, and the notification removal and broadcast below still run.
            gps.stopListener();
        } catch (Exception e) {
            XLog.e(context, LogType.GPS, e);
        }

        try {
            gpsLooper.quit();
        } catch (Exception e) {
            XLog.e(context, LogType.GPS, e);
        }

        XLog.i(context, LogType.GPS, "GPS Thread gestoppt");

        Notifications.removeNotification(context, 2);
        BroadcastHandler.fireGPSConnectionStateChangedEvent(GpsState.DISCONNECTED);
    }
}
