package com.velvanex.triplens;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's LocationManager refuses the GpsStatus listener calls from SDK 31 on, as the
 * platform does for apps that target SDK 31 or later. The app targets SDK 19, for which the
 * platform keeps them working; so does this shadow.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
