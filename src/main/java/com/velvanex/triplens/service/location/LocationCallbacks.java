/*
 * Events LocationTracker reports: provider enabled and disabled, each fix with a flag for the
 * first after a source switch, GPS status and timeout.
 */
package com.velvanex.triplens.service.location;

import android.location.Location;

public interface LocationCallbacks {
    void onGpsEnabled();

    void onGpsLocationChanged(Location location, boolean isFreshFix);

    void onGpsDisabled(boolean gpsWasActive);

    void onGpsStatusChanged(int event);

    void onNetworkEnabled();

    void onNetworkLocationChanged(Location location, boolean isFreshFix);

    void onNetworkDisabled(boolean networkWasActive);

    void onLocationTimeout();
}
