/*
 * Static checks over Settings values and the clock that decide whether remote download of VU and
 * card data is enabled, possible now, or due, and whether an upload is due. Download checks add a
 * configured interval to the last download time and compare the sum with now. Upload checks
 * compare the last download time with the last upload time.
 */
package ch.dornevik.xmobile.module.remotedownload;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLState;
import ch.dornevik.xmobile.remotedownload.Digidown;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.concurrent.TimeUnit;

public class RemotedownloadHelper {

    public static boolean isRemotedownloadEnabled(Context context) {
        return isRemotedownloadVUEnabled(context) || isRemotedownloadCardEnabled(context);
    }

    public static boolean isRemotedownloadVUEnabled(Context context) {
        // Each kind needs the general remote-download switch as well as its own switch.
        return Settings.isRemotedownloadEnabled(context) && Settings.isRemotedownloadVUEnabled(context);
    }

    public static boolean isRemotedownloadCardEnabled(Context context) {
        return Settings.isRemotedownloadEnabled(context) && Settings.isRemotedownloadCardEnabled(context);
    }

    public static boolean isRemotedownloadRunning() {
        // Any Digidown state other than IDLE counts as running.
        return Digidown.currentState != RDLState.IDLE;
    }

    /**
     * Needs both an internet connection and a non-empty Bluetooth address from
     * getDigidownTBluetoothAddr.
     */
    public static boolean arePreconditionsSet(Context context) {
        if (!Helper.isInternetConnected(context)) {
            return false;
        }
        return !Settings.getDigidownTBluetoothAddr(context).isEmpty();
    }

    public static boolean isRemotedownloadLatestVURequired(Context context) {
        // A zero or negative interval turns this check off.
        if(Settings.getRemotedownloadVUIntervall(context) <= 0) {
            return false;
        }
        // The VU interval is in days: 7 gives 604,800,000 ms, so a download is due once more than
        // seven days have passed since the last latest-VU download.
        long intervallMillis = Settings.getRemotedownloadVUIntervall(context) * TimeUnit.DAYS.toMillis(1);
        return Settings.getLastRemotedownloadLatestVU(context) + intervallMillis < System.currentTimeMillis();
    }

    public static boolean isRemotedownloadCardRequired(Context context) {
        if(Settings.getRemotedownloadCardIntervall(context) <= 0) {
            return false;
        }
        // The card interval is in minutes: 30 gives 1,800,000 ms.
        long intervallMillis = Settings.getRemotedownloadCardIntervall(context) * TimeUnit.MINUTES.toMillis(1);
        return Settings.getLastRemotedownloadCard(context) + intervallMillis < System.currentTimeMillis();
    }

    public static boolean isRemoteuploadAllVURequired(Context context) {
        // An upload is due when the last download is newer than the last upload.
        return Settings.getLastRemotedownloadAllVU(context) > Settings.getLastRemoteuploadAllVU(context);
    }

    public static boolean isRemoteuploadLatestVURequired(Context context) {
        return Settings.getLastRemotedownloadLatestVU(context) > Settings.getLastRemoteuploadLatestVU(context);
    }

    public static boolean isRemoteuploadCardRequired(Context context) {
        return Settings.getLastRemotedownloadCard(context) > Settings.getLastRemoteuploadCard(context);
    }

    public static boolean isRemotedownloadAllVURequested(Context context) {
        // True for 30 days after the stored request time.
        return Settings.getRemotedownloadRequestedAllVU(context) + TimeUnit.DAYS.toMillis(30) > System.currentTimeMillis();
    }

    public static boolean isTimeForNextAttempt(long lastAttempt) {
        // Allows a retry only after more than 5 minutes (300,000 ms) have passed since
        // lastAttempt.
        return lastAttempt + TimeUnit.MINUTES.toMillis(5) < System.currentTimeMillis();
    }
}
