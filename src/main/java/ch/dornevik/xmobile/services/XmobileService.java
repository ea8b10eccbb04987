/*
 * Runs the app's foreground service, which keeps a notification up and hosts worker threads for
 * the socket connection, GPS and a periodic observer. startService is the entry point: it hands
 * the intent to Transfer and starts the service once, until onDestroy clears the running flag.
 * onCreate starts only the observer thread. That thread later calls back into startSocketThread
 * and startGPSThread and reads the threads through the getters. onDestroy stops all three threads,
 * clears the vehicle number and closes the database.
 */
package ch.dornevik.xmobile.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.start.MainFragmentActivity;
import ch.dornevik.xmobile.databasehandler.DatabaseHelper;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.LoggingServerHelper;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.threads.gps.GPSThread;
import ch.dornevik.xmobile.threads.observer.ObserverThread;
import ch.dornevik.xmobile.threads.socket.SocketThread;
import ch.dornevik.xmobile.transfer.Transfer;

public class XmobileService extends Service {

    /**
     * Null until the observer thread first calls startSocketThread, so getSocketThread may return
     * null; the same holds for gpsThread and startGPSThread.
     */
    SocketThread socketThread = null;
    GPSThread gpsThread = null;
    ObserverThread observerThread = null;
    /**
     * Static so the guard in startService covers every caller in the process; it is set right
     * after the start request and cleared only in onDestroy.
     */
    private static boolean isRunning = false;

    public static void startService(Context context) {
        // Calls made while the flag is set do nothing, so no second logging message or start
        // request is sent.
        if (!isRunning) {
            new LoggingServerHelper().sendLogging("XMobile Service neu gestartet", context);
            Intent service = new Intent(context.getApplicationContext(), XmobileService.class);

            // pass service-intent to transfer
            Transfer.getInstance().setServiceIntent(service);

            // start service
            ContextCompat.startForegroundService(context.getApplicationContext(), service);

            isRunning = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder notification = NotificationHelper.getNotification(this, "xmobile_service", R.drawable.ic_stat_notification_dornevik_logo, null,
                getString(R.string.app_name), getString(R.string.service_started), NotificationCompat.PRIORITY_LOW);
        // To Main Activity
        Intent notificationIntent = new Intent(this, MainFragmentActivity.class);
        // Tapping the notification opens MainFragmentActivity; FLAG_IMMUTABLE is required for
        // pending intents on Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.setContentIntent(contentIntent);
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops it with an error; this runs on every start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Id 1 keeps this notification apart from the turn-on-GPS notification, which uses id
            // 2. The location type may only be given once the location permission is granted.
            int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                type |= ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
            }
            startForeground(1, notification.build(), type);
        } else {
            startForeground(1, notification.build());
        }
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then runs again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        XLog.i(this, LogType.GENERAL, "Service gestartet", "xmobile");
        Definitions.checkUpdate(this);
        // onCreate runs once per service instance, so each instance starts one observer, and the
        // observer decides when the socket and GPS threads run.
        this.startObserverThread();
    }

    public void startSocketThread(Context context) {
        // Each call creates and starts a new SocketThread and replaces the stored reference; how
        // often it is called is governed by the observer's own flag.
        socketThread = new SocketThread(context);
        socketThread.start();
    }

    public void startGPSThread(Context context) {
        gpsThread = new GPSThread(context);
        gpsThread.start();
    }

    private void startObserverThread() {
        observerThread = new ObserverThread(this, this);
        observerThread.start();
    }

    public SocketThread getSocketThread() {
        return socketThread;
    }

    public GPSThread getGPSThread() {
        return gpsThread;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a startService call during teardown can start a fresh service.
        isRunning = false;

        destroySocketThread();
        destroyGpsThread();
        destroyObserverThread();

        // 0 means no vehicle is logged in; the observer's login check treats 0 or less as logged
        // out.
        Login.setVehicleNr(0);

        // close database
        DatabaseHelper.getInstance(this).close();

        XLog.i(this, LogType.GENERAL, "Service beendet", "xmobile");
    }

    private void destroySocketThread() {
        // Each destroy helper skips a thread that was never started.
        if (this.socketThread != null) {
            this.socketThread.stop();
        }
    }

    private void destroyGpsThread() {
        if (this.gpsThread != null) {
            this.gpsThread.stop();
        }
    }

    private void destroyObserverThread() {
        if (this.observerThread != null) {
            this.observerThread.stop();
        }
    }

}
