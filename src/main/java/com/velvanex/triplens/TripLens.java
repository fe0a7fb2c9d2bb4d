package com.velvanex.triplens;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.velvanex.triplens.util.AppUtils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

/**
 * Handles state of the app.
 */
public class TripLens extends Application {

    public static final String TAG = TripLens.class.getSimpleName();

    /**
     * Mandatory no-arg constructor
     */
    public TripLens() {}

    /**
     * Called when app first started; initialises crashlytics,
     * network location updates and the launch statistics.
     */
    @Override
    public void onCreate() {

        // Must run first, before the context is used.
        super.onCreate();
        
        //Initialize crashlytics
        Fabric.with(this, new Crashlytics.Builder()
        .disabled(AppUtils.isDebuggable(this))
        .build());

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        // Updates are only registered when a network provider exists; otherwise no listener is
        // attached. requestLocationUpdates throws SecurityException without location permission.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
    	    // Asks for updates at most every 1000 ms, with no minimum distance between them.
    	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, new LocationUpdateListener(this, locationManager));
        }


        //Obtain handle to SharedPreferences for app
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //If it doesn't contain your saved info yet, initialize now
        if(!sharedPreferences.contains(getString(R.string.app_install_timestamp)))
            sharedPreferences
        	.edit()
        	.putLong(getString(R.string.app_install_timestamp), System.currentTimeMillis())
        	.commit();

        //Increment launch count
        long appLaunchCount = sharedPreferences.getLong(getString(R.string.app_launch_count), 0);
        // Application.onCreate runs once per process start, so this counts process starts, not
        // activity launches.
        appLaunchCount++;
        // commit() writes synchronously before onCreate returns.
        sharedPreferences.edit().putLong(getString(R.string.app_launch_count), appLaunchCount).commit();
    }

}
