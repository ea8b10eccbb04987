/*
 * Decides when to start remote download and upload tasks for card and vehicle-unit data, and
 * launches them through DigiRun using the stored Bluetooth address. Each check method runs its
 * guards in a fixed order: preconditions, feature enabled, work required or requested, then retry
 * spacing. The first guard that fails writes its reason to the temporary log and returns; if all
 * pass, the matching start method is called. Each start method refuses if a task is already
 * running, writes the static DigiRun fields, records the attempt time, arms one shared watchdog
 * timer and then starts the DigiRun call. When the watchdog fires, it resets the Digidown states
 * to IDLE.
 */
package ch.dornevik.xmobile.remotedownload;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.RemotedownloadRequestTable;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadRequestModel;
import ch.dornevik.xmobile.helper.LogHelper;
import ch.dornevik.xmobile.module.remotedownload.RemotedownloadHelper;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLState;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts Remotedownload Tasks
 *
 */
public class Remotedownload {

    /**
     * Class.toString() adds the "class " prefix, so log entries are tagged with "class " followed
     * by the fully qualified name.
     */
    private static final String TAG = Remotedownload.class.toString();
    public static boolean WRITE_TMP_LOG = false;

    /**
     * One Timer for the whole class, created when the class loads; its single background thread
     * runs every watchdog task scheduled below.
     */
    private static Timer timer = new Timer();
    /**
     * The watchdog most recently armed by setTimer. It stays null until the first task is started,
     * and each new start replaces it.
     */
    private static TimerTask timerTask;

    /**
     * Starts a card upload only when all four guards pass. Each failed guard logs only its own
     * reason, so one call writes at most one log line.
     */
    public static void checkUploadCard(Context context) {

        if (!RemotedownloadHelper.arePreconditionsSet(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadCard -> !PreconditionsSet");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadCardEnabled(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadCard -> !CardEnabled");
            return;
        }

        if (!RemotedownloadHelper.isRemoteuploadCardRequired(context)) {
            // The log line carries the last download and last upload timestamps, so a skipped
            // upload can be traced back to the requirement decision.
            LogHelper.writeRdlTmpLog(context, "checkUploadCard -> !CardRequired (LastDownload: " + Settings.getLastRemotedownloadCard(context) + " / LastUpload: " + Settings.getLastRemoteuploadCard(context) + ")");
            return;
        }

        // Spacing uses the last upload attempt time, which uploadCard stamps before it starts. A
        // failed upload is therefore not retried until isTimeForNextAttempt allows it.
        if (!RemotedownloadHelper.isTimeForNextAttempt(Settings.getLastRemoteuploadAttemptCard(context))) {
            LogHelper.writeRdlTmpLog(context, "checkUploadCard -> !TimeForNextAttempt (LastAttempt: " + Settings.getLastRemoteuploadAttemptCard(context) + ")");
            return;
        }

        LogHelper.writeRdlTmpLog(context, "checkUploadCard -> Start Upload");
        uploadCard(context);
    }

    /**
     * Same guard chain as checkUploadCard, but it checks the VU feature flag and uses the
     * latest-VU timestamps.
     */
    public static void checkUploadLatestVU(Context context) {

        if (!RemotedownloadHelper.arePreconditionsSet(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadLatestVU -> !PreconditionsSet");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadVUEnabled(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadLatestVU -> !VUEnabled");
            return;
        }

        if (!RemotedownloadHelper.isRemoteuploadLatestVURequired(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadLatestVU -> !VURequired (LastDownload: " + Settings.getLastRemotedownloadLatestVU(context) + " / LastUpload: " + Settings.getLastRemoteuploadLatestVU(context) + ")");
            return;
        }

        if (!RemotedownloadHelper.isTimeForNextAttempt(Settings.getLastRemoteuploadAttemptLatestVU(context))) {
            LogHelper.writeRdlTmpLog(context, "checkUploadLatestVU -> !TimeForNextAttempt (LastAttempt: " + Settings.getLastRemoteuploadAttemptLatestVU(context) + ")");
            return;
        }

        LogHelper.writeRdlTmpLog(context, "checkUploadLatestVU -> Start Upload");
        uploadLatestVU(context);
    }

    /**
     * Same guard chain for uploading all VU data; it shares the VU enabled flag with the latest-VU
     * checks.
     */
    public static void checkUploadAllVU(Context context) {

        if (!RemotedownloadHelper.arePreconditionsSet(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadAllVU -> !PreconditionsSet");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadVUEnabled(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadAllVU -> !VUEnabled");
            return;
        }

        if (!RemotedownloadHelper.isRemoteuploadAllVURequired(context)) {
            LogHelper.writeRdlTmpLog(context, "checkUploadAllVU -> !AllVURequired (LastDownload: " + Settings.getLastRemotedownloadAllVU(context) + " / LastUpload: " + Settings.getLastRemoteuploadAllVU(context) + ")");
            return;
        }

        if (!RemotedownloadHelper.isTimeForNextAttempt(Settings.getLastRemoteuploadAttemptAllVU(context))) {
            LogHelper.writeRdlTmpLog(context, "checkUploadAllVU -> !TimeForNextAttempt (LastAttempt: " + Settings.getLastRemoteuploadAttemptAllVU(context) + ")");
            return;
        }

        LogHelper.writeRdlTmpLog(context, "checkUploadAllVU -> Start Upload");
        uploadAllVU(context);
    }

    /**
     * Unlike the upload checks, a download also proceeds on an explicit request: a stored
     * requested-card value above zero counts even when the helper says no download is due.
     */
    public static void checkDownloadCard(Context context) {

        if (!RemotedownloadHelper.arePreconditionsSet(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadCard -> !PreconditionsSet");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadCardEnabled(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadCard -> !CardEnabled");
            return;
        }

        // Example: if the helper reports not required and the requested value is 0, the method
        // returns here; a positive requested value passes on to the attempt-spacing check.
        if (!RemotedownloadHelper.isRemotedownloadCardRequired(context) && Settings.getRemotedownloadRequestedCard(context) <= 0L) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadCard -> !CardRequired & !RequestedCard (LastDownload: " + Settings.getLastRemotedownloadCard(context) + " / Requested: " + Settings.getRemotedownloadRequestedCard(context) + ")");
            return;
        }

        if (!RemotedownloadHelper.isTimeForNextAttempt(Settings.getLastRemotedownloadAttemptCard(context))) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadCard -> !TimeForNextAttempt (LastAttempt: " + Settings.getLastRemotedownloadAttemptCard(context) + ")");
            return;
        }

        LogHelper.writeRdlTmpLog(context, "checkDownloadCard -> Start Download");
        downloadCard(context);
    }

    /**
     * Besides the usual guards, a latest-VU download depends on a VIN request entry in
     * RemotedownloadRequestTable. That entry decides whether to wait, to request the VIN again, or
     * to download, and for how many days.
     */
    public static void checkDownloadLatestVU(Context context) {
        if (!RemotedownloadHelper.arePreconditionsSet(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> !PreconditionsSet");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadVUEnabled(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> !VUEnabled");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadLatestVURequired(context) && Settings.getRemotedownloadRequestedLatestVU(context) <= 0L) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> !VURequired (LastDownload: " + Settings.getLastRemotedownloadLatestVU(context) + " / Requested: " + Settings.getRemotedownloadRequestedLatestVU(context) + ")");
            return;
        }

        if (!RemotedownloadHelper.isTimeForNextAttempt(Settings.getLastRemotedownloadAttemptLatestVU(context))) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> !TimeForNextAttempt (LastAttempt: " + Settings.getLastRemotedownloadAttemptLatestVU(context) + ")");
            return;
        }

        // Only the entry returned by getNextRequest is looked at; a second table instance is
        // opened only when old entries are deleted.
        RemotedownloadRequestModel rdlRequest = (new RemotedownloadRequestTable(context)).getNextRequest();

        // With no entry recorded, a VIN request is sent and no download starts in this call; a
        // later call finds the entry.
        if (rdlRequest == null) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> rdlRequest = null");
            requestVIN(context);
            return;
        } else {
            //rdlRequests are available
            if (rdlRequest.getTimestampReceived() <= 0 && rdlRequest.getTimestamp() + TimeUnit.MINUTES.toMillis(3) > System.currentTimeMillis()) {
                //Stop: VIN already requested, not yet received and not older than 3 minutes
                LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> RequestVIN Pendent (Sent: " + rdlRequest.getTimestamp() + " / Received: " + rdlRequest.getTimestampReceived() + ")");
                // Example: a request sent at T with no receive time blocks every call until T+3
                // minutes. After that this branch no longer matches and the code falls through, so
                // a request that is never answered still leads to a download.
                return;
            } else if (!DateUtils.isToday(rdlRequest.getTimestampReceived()) && rdlRequest.getTimestampReceived() > 0) {
                //delete older entries
                (new RemotedownloadRequestTable(context)).deleteAll();
                LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> OldRequests Deleted");

                // Once old entries are cleared, a fresh VIN request is sent and the download again
                // waits for a later call. This branch needs a receive time above zero, so
                // unanswered requests never reach it.
                requestVIN(context);
                return;
            }
        }

        // Days default to 30. A positive day count from the entry is used but capped at 90, so 45
        // gives 45, 120 gives 90, and 0 or a negative value gives 30.
        int days = 30;
        if (rdlRequest != null && rdlRequest.getDays() > 0) {
            days = (rdlRequest.getDays() > 90) ? 90 : rdlRequest.getDays();
        }

        LogHelper.writeRdlTmpLog(context, "checkDownloadLatestVU -> Start Download (" + days + ")");
        downloadLatestVU(context, days);
    }

    /**
     * All-VU download has no automatic trigger: it runs only when isRemotedownloadAllVURequested
     * reports a request, then passes the spacing check.
     */
    public static void checkDownloadAllVU(Context context) {
        if (!RemotedownloadHelper.arePreconditionsSet(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadAllVU -> !PreconditionsSet");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadVUEnabled(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadAllVU -> !VUEnabled");
            return;
        }

        if (!RemotedownloadHelper.isRemotedownloadAllVURequested(context)) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadAllVU -> !AllVURequested (Requested: " + Settings.getRemotedownloadRequestedAllVU(context) + ")");
            return;
        }

        if (!RemotedownloadHelper.isTimeForNextAttempt(Settings.getLastRemotedownloadAttemptAllVU(context))) {
            LogHelper.writeRdlTmpLog(context, "checkDownloadAllVU -> !TimeForNextAttempt (LastAttempt: " + Settings.getLastRemotedownloadAttemptAllVU(context) + ")");
            return;
        }

        LogHelper.writeRdlTmpLog(context, "checkDownloadAllVU -> Start Download");
        downloadAllVU(context);
    }

    /**
     * The DigiRun fields are static, so every DigiRun instance sees the values set here. They stay
     * as they are until another start method overwrites them.
     */
    public static void downloadAllVU(Context context) {

        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "downloadAllVU -> Task Already Running!");
            return;
        }

        DigiRun.downloadType = DownloadType.ALL_VU;
        DigiRun.EVENTS_FAULTS = true;
        DigiRun.TECHNICAL_DATA = true;
        DigiRun.DAILY_ACTIVITY_RECORDS = true;
        DigiRun.DETAILED_SPEED24 = Settings.isRemotedownloadDetailSpeedEnabled(context);

        Log.d(TAG, "Remotedownload VU gestartet (ALL VU)");

        // The attempt is stamped before the download starts, so a run that fails or hangs still
        // delays the next automatic attempt.
        Settings.setLastRemotedownloadAttemptAllVU(context, System.currentTimeMillis());
        // The watchdog is 120 minutes, longer than the 30 minutes used for latest-VU and card
        // tasks.
        setTimer(120);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startDownload();
    }

    /**
     * NUM_DAYS is taken as given. checkDownloadLatestVU passes 1 to 90, but a direct caller's
     * value is not limited here.
     */
    public static void downloadLatestVU(Context context, int days) {

        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "downloadLatestVU -> Task Already Running!");
            return;
        }

        DigiRun.downloadType = DownloadType.LATEST_VU;
        DigiRun.EVENTS_FAULTS = true;
        DigiRun.TECHNICAL_DATA = true;
        DigiRun.DAILY_ACTIVITY_RECORDS = true;
        DigiRun.DETAILED_SPEED24 = Settings.isRemotedownloadDetailSpeedEnabled(context);
        // Only this method writes NUM_DAYS, so other task types keep whatever value the last
        // latest-VU download left there.
        DigiRun.NUM_DAYS = days;

        Log.d(TAG, "Remotedownload VU gestartet (Latest VU " + days + " Tage)");

        Settings.setLastRemotedownloadAttemptLatestVU(context, System.currentTimeMillis());
        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startDownload();
    }

    public static void downloadCard(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "downloadCard -> Task Already Running!");
            return;
        }

        // Only downloadType is set. EVENTS_FAULTS, TECHNICAL_DATA, DAILY_ACTIVITY_RECORDS and
        // DETAILED_SPEED24 keep the values from the previous VU download.
        DigiRun.downloadType = DownloadType.CARD;
        Log.d(TAG, "Remotedownload Card gestartet");

        Settings.setLastRemotedownloadAttemptCard(context, System.currentTimeMillis());
        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startDownload();
    }

    /**
     * Uploads reuse the download types to select what to send, and they start through startUpload
     * instead of startDownload.
     */
    public static void uploadAllVU(Context context) {

        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "uploadAllVU -> Task Already Running!");
            return;
        }

        DigiRun.downloadType = DownloadType.ALL_VU;
        Log.d(TAG, "Remoteupload All VU gestartet");

        Settings.setLastRemoteuploadAttemptAllVU(context, System.currentTimeMillis());
        setTimer(30);
        // The address is read from Settings on every call, so a changed device address takes
        // effect with the next task.
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startUpload();
    }

    public static void uploadLatestVU(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "uploadLatestVU -> Task Already Running!");
            return;
        }

        DigiRun.downloadType = DownloadType.LATEST_VU;
        Log.d(TAG, "Remoteupload Latest VU gestartet");

        Settings.setLastRemoteuploadAttemptLatestVU(context, System.currentTimeMillis());
        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startUpload();
    }

    public static void uploadCard(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "uploadCard -> Task Already Running!");
            return;
        }

        DigiRun.downloadType = DownloadType.CARD;
        Log.d(TAG, "Remoteupload Card gestartet");

        Settings.setLastRemoteuploadAttemptCard(context, System.currentTimeMillis());
        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startUpload();
    }

    /**
     * No attempt timestamp is stored for log uploads, so no check method spaces them; each call
     * starts one unless a task is running. Its watchdog is 60 minutes.
     */
    public static void uploadLog(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "uploadLog -> Task Already Running!");
            return;
        }

        DigiRun.downloadType = DownloadType.LOG;
        Log.d(TAG, "Remoteupload Log gestartet");

        setTimer(60);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).startUpload();
    }

    /**
     * The ping and the request methods below leave downloadType and the other DigiRun fields
     * unchanged. Each one only guards against a running task, arms a 30-minute watchdog and calls
     * one DigiRun method.
     */
    public static void sendPing(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "sendPing -> Task Already Running!");
            return;
        }

        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).ping();
    }

    /**
     * Same pattern as sendPing, but it calls requestDriver on DigiRun.
     */
    public static void requestDriver(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "requestDriver -> Task Already Running!");
            return;
        }

        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).requestDriver();
    }

    /**
     * Same pattern, but it calls requestVRN.
     */
    public static void requestVRN(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "requestVRN -> Task Already Running!");
            return;
        }

        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).requestVRN();
    }

    /**
     * checkDownloadLatestVU calls this when no request entry exists or old entries were deleted.
     * If a task is running the VIN is not requested, and the next check tries again.
     */
    public static void requestVIN(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "requestVIN -> Task Already Running!");
            return;
        }

        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).requestVIN();
    }

    /**
     * Same pattern, but it calls checkCAN2Settings on DigiRun.
     */
    public static void checkCAN2Settings(Context context) {
        if (RemotedownloadHelper.isRemotedownloadRunning()) {
            LogHelper.writeRdlTmpLog(context, "checkCAN2Settings -> Task Already Running!");
            return;
        }

        setTimer(30);
        new DigiRun(context, Settings.getDigidownTBluetoothAddr(context)).checkCAN2Settings();
    }

    /**
     * Only one watchdog is kept. Without the cancel, an older task's timer could fire during a
     * newer task and reset the state to IDLE early. On the first call timerTask is null, and the
     * resulting exception is swallowed; cancelling a task that has already run has no effect.
     */
    private static void setTimer(int minutes) {
        try {
            timerTask.cancel();
        } catch (Exception ignored) {
        }
        timerTask = setReadTimer(minutes);
    }

    /**
     * Schedules a one-shot task on the shared timer's thread, not the caller's. For example, 30
     * minutes becomes 1,800,000 ms. When it fires it forces both Digidown states to IDLE, whether
     * or not the task has finished on its own.
     */
    private static TimerTask setReadTimer(int minutes) {

        TimerTask tmpTimerTask = new TimerTask() {
            @Override
            public void run() {
                Digidown.currentState = RDLState.IDLE;
                Digidown.currentDetailState = RDLDetailState.IDLE;
            }
        };
        timer.schedule(tmpTimerTask, TimeUnit.MINUTES.toMillis(minutes));
        return tmpTimerTask;
    }

    /**
     * Blocks the calling thread. An interrupt ends the wait early and is only printed, not
     * rethrown.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
