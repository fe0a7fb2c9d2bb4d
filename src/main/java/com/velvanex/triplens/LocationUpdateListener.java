package com.velvanex.triplens;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Warms up network location when the app starts: the first fix primes the provider, and the
 * listener then removes itself.
 */
final class LocationUpdateListener implements LocationListener {

    private final LocationManager locationManager;

    LocationUpdateListener(Context context, LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
