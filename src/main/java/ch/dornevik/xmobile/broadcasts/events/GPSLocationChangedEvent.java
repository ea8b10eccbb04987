/*
 * Event that carries one android.location.Location reference, stored as given and returned by
 * getLocation.
 */
package ch.dornevik.xmobile.broadcasts.events;

import android.location.Location;

public class GPSLocationChangedEvent {
    private Location location;

    public GPSLocationChangedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }
}
