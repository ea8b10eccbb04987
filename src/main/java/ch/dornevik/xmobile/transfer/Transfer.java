/*
 * Holds process-wide runtime state for the socket connection, GPS tracking and a service intent in
 * one singleton that is created on the first getInstance call. Components write the current state
 * through the setters and other components read it back through the same shared instance. A new
 * instance starts with both states DISCONNECTED, no intent, no location and GPS not disabled.
 */
package ch.dornevik.xmobile.transfer;

import android.content.Intent;
import android.location.Location;

import ch.dornevik.xmobile.module.gps.enums.GpsState;
import ch.dornevik.xmobile.module.socket.enums.SocketState;

//current state

public class Transfer {

    /**
     * This stays null until the first getInstance call, and after that the same object is returned
     * for as long as the class stays loaded.
     */
    private static Transfer transferObject;

    private Intent serviceIntent;
    private SocketState currentSocketState;
    private GpsState currentGpsState;
    /**
     * This stays null until a location is set, so readers must handle the case where no fix has
     * arrived yet.
     */
    private Location lastGPSLocation;
    private boolean gpsDisabled;

    /**
     * The constructor is private, so getInstance is the only way to obtain the state object.
     */
    private Transfer() {
        this.serviceIntent = null;
        this.currentSocketState = SocketState.DISCONNECTED;
        this.currentGpsState = GpsState.DISCONNECTED;
        this.gpsDisabled = false;
        this.lastGPSLocation = null;
    }

    public static Transfer getInstance() {
        if (transferObject == null) {
            transferObject = new Transfer();
        }
        return transferObject;
    }

    public Intent getServiceIntent() {
        return serviceIntent;
    }

    public void setServiceIntent(Intent serviceIntent) {
        this.serviceIntent = serviceIntent;
    }

    public SocketState getCurrentSocketState() {
        return currentSocketState;
    }

    public void setCurrentSocketState(SocketState currentSocketState) {
        this.currentSocketState = currentSocketState;
    }

    public GpsState getCurrentGpsState() {
        return currentGpsState;
    }

    public void setCurrentGpsState(GpsState currentGpsState) {
        this.currentGpsState = currentGpsState;
    }

    public Location getLastGPSLocation() {
        return lastGPSLocation;
    }

    public void setLastGPSLocation(Location lastGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
    }

    public boolean isGpsDisabled() {
        return gpsDisabled;
    }

    public void setGpsDisabled(boolean gpsDisabled) {
        this.gpsDisabled = gpsDisabled;
    }
}
