/*
 * Reacts to GPS provider events for LocationTracker, switching the active source and forwarding
 * each event to its callbacks.
 */
package com.velvanex.triplens.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {

    final LocationTracker tracker;

    GpsLocationListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // Enabling GPS arms message 5 after 30 s and the message 1 watchdog after 120 s, as start
        // does.
        tracker.handler.sendEmptyMessageDelayed(5, 30000);
        tracker.handler.sendEmptyMessageDelayed(1, 120000);
        tracker.callbacks.onGpsEnabled();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Losing an active GPS falls back to network updates.
        tracker.cancelGpsTimers();
        boolean gpsWasActive = tracker.gpsActive;
        if (gpsWasActive) {
            tracker.gpsActive = false;
            tracker.startNetwork();
        }
        tracker.callbacks.onGpsDisabled(gpsWasActive);
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            tracker.cancelGpsTimers();
            // A fix is fresh when GPS was not already the source, and taking over stops network
            // updates.
            boolean isFresh = !tracker.gpsActive;
            if (isFresh) {
                tracker.gpsActive = true;
                tracker.networkActive = false;
                tracker.stopNetwork();
            }
            tracker.callbacks.onGpsLocationChanged(location, isFresh);
        }
    }
}
