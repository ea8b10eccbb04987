/*
 * Listens for fixes from the GPS provider, broadcasts each fix and each connection change, and
 * stores every fix in the GPS location table. Creating a GPS object starts the updates at once,
 * provided fine or coarse location permission is granted; without either, no manager or listener
 * is made. The inner listener is called on the Looper of the thread that built the object, which
 * is why GPSThread creates it on its own Looper thread. When the provider is switched off, the
 * listener posts a notification that opens the location settings, and it removes that notification
 * once the provider is back.
 */
package ch.dornevik.xmobile.threads.gps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.GPSLocationTable;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.module.gps.enums.GpsState;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.notifications.Notifications;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.concurrent.TimeUnit;

public class GPS {

    /**
     * Both stay null when permission is missing, so stopListener then throws NullPointerException,
     * which GPSThread.stop catches.
     */
    private LocationManager locationManager;
    private GPSLocationListener gpsLocationListener;
    private final Context context;

    public GPS(Context context) {
        this.context = context;

        this.startLocationManager();
    }

    private void startLocationManager() {
        try {
            // Either permission passes this check, but updates are requested only from the GPS
            // provider.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // CONNECTING is sent before any fix arrives; the listener sends CONNECTED with
                // each fix.
                BroadcastHandler.fireGPSConnectionStateChangedEvent(GpsState.CONNECTING);

                // Get the location manager
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // listener for location updates
                gpsLocationListener = new GPSLocationListener();

                // The requestLocationUpdates form used below delivers callbacks on the calling
                // thread's Looper and throws if that thread has none; a minimum distance of 0
                // leaves time as the only limit.
                long interval;
                // The roaming interval is used while the phone reports network roaming. The value
                // is in milliseconds, as the log line converts it: 30000 logs as "minTime: 30
                // sec.".
                if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()) {
                    interval = Settings.getGPSIntervalRoaming(context);
                } else {
                    interval = Settings.getGPSInterval(context);
                }

                // start location updates
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, interval, 0, gpsLocationListener
                );

                // log
                XLog.i(context, LogType.GPS, "LocationManager gestartet", "minTime: " + TimeUnit.MILLISECONDS.toSeconds(interval) + " sec., minDistance: " + 0);
            }
        } catch (Exception e) {
            // Any failure, including a SecurityException, is shown as a toast with the exception
            // message and is not rethrown, which can leave the object without updates.
            Helper.showToast(context, e.getMessage());
        }
    }

    /**
     * The last fix the GPS provider knows, or null without location permission or without a fix.
     */
    public static Location getLastKnownLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Only reads the cached fix; it does not start or wait for updates.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void stopListener() throws IllegalArgumentException, NullPointerException {
        // DISCONNECTED is broadcast before removal, so it is sent even if removeUpdates then
        // throws.
        BroadcastHandler.fireGPSConnectionStateChangedEvent(GpsState.DISCONNECTED);
        locationManager.removeUpdates(gpsLocationListener);
    }

    private class GPSLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // log
            XLog.i(context, LogType.GPS, "Location empfangen",
                    "Provider: " + location.getProvider() + System.getProperty("line.separator") +
                            "Sys - Time: " + Helper.getMillisAsFormattedString(System.currentTimeMillis(), "HH:mm:ss dd.MM.yyyy") + System.getProperty("line.separator") +
                            "Gps - Time: " + Helper.getMillisAsFormattedString(location.getTime(), "HH:mm:ss dd.MM.yyyy") + System.getProperty("line.separator") +
                            "Latitude: " + location.getLatitude() + System.getProperty("line.separator") +
                            "Longitude: " + location.getLongitude() + System.getProperty("line.separator") +
                            "Accuracy: " + location.getAccuracy() + System.getProperty("line.separator") +
                            "Bearing: " + location.getBearing() + System.getProperty("line.separator") +
                            "Altitude: " + location.getAltitude() + System.getProperty("line.separator") +
                            "Speed: " + location.getSpeed() + System.getProperty("line.separator"));
            // From here the fix carries the device clock's time of receipt, and that time is what
            // gets broadcast and stored; the fix's own GPS time survives only in the log above.
            location.setTime(System.currentTimeMillis());

            BroadcastHandler.fireGPSLocationChangedEvent(location);
            // CONNECTED is sent again with every fix, not only with the first.
            BroadcastHandler.fireGPSConnectionStateChangedEvent(GpsState.CONNECTED);

            // A new table helper is created for every fix.
            new GPSLocationTable(context).insertGPSLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            XLog.i(context, LogType.GPS, "GPS aktiviert", "onProviderEnabled()");
            // Removes the turn-on-GPS notification that onProviderDisabled posts.
            Notifications.removeNotification(context, 2);
            BroadcastHandler.fireGPSConnectionStateChangedEvent(GpsState.CONNECTING);
            BroadcastHandler.fireGPSModuleStateChangedEvent(false);
            BroadcastHandler.fireSocketErrorMessage(context, "GPS aktiviert", true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            XLog.i(context, LogType.GPS, "GPS deaktiviert", "onProviderDisabled()");
            addTurnOnGpsNotification();
            BroadcastHandler.fireGPSConnectionStateChangedEvent(GpsState.DISCONNECTED);
            BroadcastHandler.fireGPSModuleStateChangedEvent(true);
            BroadcastHandler.fireSocketErrorMessage(context, "GPS deaktiviert", true);
        }

        private void addTurnOnGpsNotification() {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context
            // such as the service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder notification = NotificationHelper.getNotification(context, "xmobile_notifications", R.drawable.ic_location_disabled_black, context.getString(R.string.activate_gps), context.getString(R.string.app_name), context.getString(R.string.please_activate_gps), 1);
            notification.setContentIntent(pendingIntent);
            NotificationHelper.showNotification(context, notification, Definitions.GPS_NOTIFICATION);
        }
    }
}
