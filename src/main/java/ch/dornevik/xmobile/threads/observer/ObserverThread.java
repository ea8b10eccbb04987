/*
 * Every 15 seconds, on its own thread, checks whether the service's socket and GPS threads should
 * run, whether a vehicle login is needed, and runs the remote download checks. It starts and stops
 * the threads through the XmobileService it was given and uses two flags to remember what it has
 * started. Whether those threads run depends on a per-weekday sleep window read from Settings and
 * compared against UTC. After stop clears runThread, the loop ends once the current pass and its
 * sleep finish.
 */
package ch.dornevik.xmobile.threads.observer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.activities.login.LoginActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.LoginTable;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.LogHelper;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.remotedownload.Remotedownload;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.Calendar;
import java.util.TimeZone;

public class ObserverThread implements Runnable {

    private final static String TAG = "ObserverThread";

    private final Context context;
    private final XmobileService service;

    /**
     * These flags record what this observer last started or stopped, not whether the thread is
     * actually alive.
     */
    private boolean socketThreadRunning = false;
    private boolean gpsThreadRunning = false;

    private Thread observerThread;

    /**
     * Volatile so the loop sees a stop called from another thread.
     */
    private volatile boolean runThread = true;

    public ObserverThread(Context context, XmobileService service) {
        this.context = context;
        this.service = service;
    }

    public void start() {
        this.observerThread = new Thread(this);
        observerThread.start();
        XLog.i(context, LogType.GENERAL, "Observer Thread gestartet");
    }

    @Override
    public void run() {
        while (this.runThread) {
            checkSocketThread();
            checkGPSThread();
            checkLoginState();
            checkRemotedownload();

            try {
                // stop does not interrupt this sleep, so ending the loop can take up to one full
                // 15-second wait; an interrupt is only logged and the loop goes on.
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                XLog.e(context, LogType.GENERAL, e);
            }
        }

        XLog.i(context, LogType.GENERAL, "Observer Thread gestoppt");
    }

    public Thread getThread() {
        return this.observerThread;
    }

    private void checkSocketThread() {
        // silentperiod is true outside the sleep window. Inside the window, stopSocketThread runs
        // on every pass; if no socket thread was ever created, the null reference ends in its
        // catch and is logged.
        boolean silentperiod = !isSleepTime();

        if (silentperiod == false) {
            this.socketThreadRunning = false;
            stopSocketThread();
        }

        // Outside the window, the socket thread is started once and not again until a sleep window
        // clears the flag.
        if (silentperiod && this.socketThreadRunning == false) {
            this.socketThreadRunning = true;
            service.startSocketThread(context);
        }
    }

    private void checkGPSThread() {
        // Any one of the later checks turns GPS off: an Xtime install without GPS timerecording,
        // the without-GPS setting, the sleep window, or no location permission.
        boolean runGPS = false;

        if (Helper.isXmobile(context) || Helper.isXtime(context)) {
            runGPS = true;
        }

        if (Helper.isXtime(context) && !Settings.isTimerecordingWithGPS(context)) {
            runGPS = false;
        }

        if (Settings.isWithoutGPS(context)) {
            runGPS = false;
        }

        if (isSleepTime()) {
            runGPS = false;
        }

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            runGPS = false;
        }

        // While GPS should be off, stop is called on every pass, and each call repeats the
        // DISCONNECTED broadcast in GPSThread.stop.
        if (runGPS == false) {
            this.gpsThreadRunning = false;
            stopGPSThread();
        }

        if (runGPS && gpsThreadRunning == false) {
            this.gpsThreadRunning = true;
            service.startGPSThread(context);
        }
    }

    private void checkRemotedownload() {
        Remotedownload.checkUploadCard(context);
        Remotedownload.checkUploadLatestVU(context);
        Remotedownload.checkUploadAllVU(context);
        Remotedownload.checkDownloadCard(context);
        Remotedownload.checkDownloadLatestVU(context);
        Remotedownload.checkDownloadAllVU(context);

        LogHelper.writeRdlTmpLog(this.context, " ");
    }

    private boolean isSleepTime() {
        boolean silentPeriod = false;

        try {
            // Weekday, hour and minute are taken in UTC, so the configured windows are compared
            // against UTC and not local time.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            String[] fromTimestamp = new String[2];
            String[] toTimestamp = new String[2];

            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY -> {
                    fromTimestamp = Settings.getSilentperiodMondayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodMondayTo(context).split(":");
                }
                case Calendar.TUESDAY -> {
                    fromTimestamp = Settings.getSilentperiodTuesdayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodTuesdayTo(context).split(":");
                }
                case Calendar.WEDNESDAY -> {
                    fromTimestamp = Settings.getSilentperiodWednesdayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodWednesdayTo(context).split(":");
                }
                case Calendar.THURSDAY -> {
                    fromTimestamp = Settings.getSilentperiodThursdayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodThursdayTo(context).split(":");
                }
                case Calendar.FRIDAY -> {
                    fromTimestamp = Settings.getSilentperiodFridayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodFridayTo(context).split(":");
                }
                case Calendar.SATURDAY -> {
                    fromTimestamp = Settings.getSilentperiodSaturdayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodSaturdayTo(context).split(":");
                }
                case Calendar.SUNDAY -> {
                    fromTimestamp = Settings.getSilentperiodSundayFrom(context).split(":");
                    toTimestamp = Settings.getSilentperiodSundayTo(context).split(":");
                }
                default -> {
                    fromTimestamp = Settings.getZeitOhneSendenVon(context).split(":");
                    toTimestamp = Settings.getZeitOhneSendenBis(context).split(":");
                }
            }

            int fromTime = 0, toTime = 0;
            // If either setting is empty, or from equals to (as the unset "00:00" does), there is
            // no sleep time for the day.
            if (fromTimestamp[0].equals("") == false && toTimestamp[0].equals("") == false) {
                // Each "HH:mm" setting becomes HH*100+mm, so "07:30" gives 730 and "22:15" gives
                // 2215, and plain integer comparison orders the times; a value without a colon or
                // with non-digits throws and the catch returns false.
                fromTime = Integer.parseInt(fromTimestamp[0]) * 100 + Integer.parseInt(fromTimestamp[1]);
                toTime = Integer.parseInt(toTimestamp[0]) * 100 + Integer.parseInt(toTimestamp[1]);
            }
            if (fromTime == toTime) {
                return false;
            }
            int currentTime = (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE);

            // A window inside one day includes both ends: from 800 to 1700 sleeps at 800, at 1700
            // and at every time between them.
            if (fromTime <= toTime) {
                if (fromTime <= currentTime && toTime >= currentTime) {
                    // sleeping
                    silentPeriod = true;
                } else {
                    // online
                }
            } else {
                // When from is later than to, the window crosses midnight. With from 2200 and to
                // 600, the time 2300 sleeps by the first test and 300 by the second, while 1200
                // passes neither and stays online.
                if (currentTime >= fromTime) {
                    // sleeping
                    silentPeriod = true;
                }

                if (currentTime > toTime) {
                    // online
                } else {
                    // sleeping
                    silentPeriod = true;
                }
            }

        } catch (Exception e) {
            // On any failure the result stays false, so the threads run as if outside the sleep
            // window, and an error message is broadcast.
            BroadcastHandler.fireSocketErrorMessage(context, TAG + " -> ObserverThread() -> isSleepTime() -> Sendepause konnte nicht ermittelt werden.", false);
        }

        return silentPeriod;
    }

    private void checkLoginState() {
        // Runs first so that a fixed vehicle number from Settings counts as a login before the
        // check below.
        this.setLoginVehicleFix();

        // The login screen opens only when vehicle login is on, no vehicle number is set and the
        // login table is empty; while that holds, it is opened again on every pass.
        if (withVehicleLogin() && Login.getVehicleNr() <= 0 && new LoginTable(context).countRecords() <= 0) {
            Intent intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the context is the service, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean withVehicleLogin() {
        return Settings.isLoginVehicle(context);
    }

    private void setLoginVehicleFix() {
        if (Settings.getLoginVehicleFix(context) != 0) {
            // The number is set and the login event fired only on a change, so the event is not
            // repeated on every pass.
            if (Settings.getLoginVehicleFix(context) != Login.getVehicleNr()) {
                Login.setVehicleNr(Settings.getLoginVehicleFix(context));
                BroadcastHandler.fireLoginChangedEvent();
            }
        }
    }

    public void stopSocketThread() {
        try {
            // Checks the socket thread's own Java thread, so a socket thread that has already
            // ended is not stopped again.
            if (service.getSocketThread().getThread().isAlive()) {
                service.getSocketThread().stop();
            }
        } catch (Exception e) {
            XLog.e(context, LogType.GENERAL, e);
        }
    }

    private void stopGPSThread() {
        try {
            if (service.getGPSThread() != null) {
                service.getGPSThread().stop();
            }
        } catch (Exception e) {
            XLog.e(context, LogType.GENERAL, e);
        }
    }

    /**
     * Only ends this loop; the socket and GPS threads are stopped by the service's onDestroy.
     */
    public void stop() {
        this.runThread = false;
    }
}
