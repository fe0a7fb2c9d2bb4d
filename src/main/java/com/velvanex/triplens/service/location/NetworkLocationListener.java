/*
 * Reacts to network provider events for LocationTracker and forwards each one to its callbacks.
 */
package com.velvanex.triplens.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener {

    final LocationTracker tracker;

    NetworkLocationListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            tracker.cancelNetworkTimers();
            // The first network fix after the source changes is fresh; it clears gpsActive but,
            // unlike a GPS fix, leaves the other provider's updates running.
            boolean isFresh = !tracker.networkActive;
            if (isFresh) {
                tracker.networkActive = true;
                tracker.gpsActive = false;
            }
            tracker.callbacks.onNetworkLocationChanged(location, isFresh);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Network timers are cancelled even when network was not the active source; only the flag
        // depends on it.
        tracker.cancelNetworkTimers();
        boolean networkWasActive = tracker.networkActive;
        if (networkWasActive) {
            tracker.networkActive = false;
        }
        tracker.callbacks.onNetworkDisabled(networkWasActive);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // Re-arms the 30 s network restart watchdog.
        tracker.handler.sendEmptyMessageDelayed(2, 30000);
        tracker.callbacks.onNetworkEnabled();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
