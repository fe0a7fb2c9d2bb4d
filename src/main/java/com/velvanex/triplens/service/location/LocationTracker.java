/*
 * Runs GPS and network location updates side by side through LocationManager and recovers when
 * either stalls, reporting everything to a LocationCallbacks. Watchdog timers are delayed messages
 * on one Handler, handled by TrackerMessageCallback: 1 and 3 restart GPS, 2 and 4 restart network,
 * 5 sends extra commands to the GPS provider, and 6 gives GPS up. The listener classes read and
 * change gpsActive, networkActive and the timers directly, and cancel a source's timers whenever
 * it delivers a fix. Call start to begin and stop to release all updates.
 */
package com.velvanex.triplens.service.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.velvanex.triplens.util.LocationStatus;
import com.velvanex.triplens.util.TrackingPrefs;

public class LocationTracker {
    public static final String TAG = LocationTracker.class.getSimpleName();

    /**
     * True while GPS is the source delivering fixes; a GPS fix sets it and clears networkActive.
     */
    public boolean gpsActive;
    public long gpsInterval;
    public boolean networkActive;
    public long networkInterval;
    public TrackingPrefs settings;


    LocationListener gpsListener = new GpsLocationListener(this);
    private GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);
    private LocationListener networkListener = new NetworkLocationListener(this);

    public Handler handler;
    LocationCallbacks callbacks;
    LocationManager locationManager;
    LocationStatus locationStatus;
    /**
     * Set by message 6 when GPS is given up; while it is under 40 minutes old, startGps does
     * nothing.
     */
    Long gpsGiveUpTime;

    public LocationTracker(Context context, LocationCallbacks callbacks) {
        // Handler(Callback) binds to the constructing thread's Looper, so the tracker must be
        // built on a thread that has one.
        this.handler = new Handler(new TrackerMessageCallback(this));
        this.callbacks = callbacks;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.settings = new TrackingPrefs(context);
        this.locationStatus = new LocationStatus(context);
    }

    public final void start() {
        // Clearing gpsGiveUpTime lets start bypass the 40 minute back-off in startGps.
        gpsGiveUpTime = null;
        startGps(settings.getGpsRequestInterval());
        // The GPS timers are armed only when GPS is enabled; otherwise onProviderEnabled arms them
        // later.
        if (locationStatus.isGpsEnabled()) {
            handler.sendEmptyMessageDelayed(5, 30000);
            handler.sendEmptyMessageDelayed(1, 120000);
        }
        startNetwork();
    }

    final void stopGps() {
        locationManager.removeUpdates(gpsListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
        gpsActive = false;
        cancelGpsTimers();
    }

    /**
     * Network updates every 35 s; if no network fix arrives within 30 s, message 2 stops the
     * provider and restarts it.
     */
    public final void startNetwork() {
        networkInterval = 35000;
        if (hasNetworkProvider()) {
            // Removing first keeps a single registration when startNetwork runs again.
            locationManager.removeUpdates(networkListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, networkInterval, 0, networkListener);
        }
        if (locationStatus.isNetworkEnabled()) {
            handler.sendEmptyMessageDelayed(2, 30000);
        }

    }

    final void stopNetwork() {
        locationManager.removeUpdates(networkListener);
        networkActive = false;
        cancelNetworkTimers();
    }

    public final void stop() {
        stopNetwork();
        stopGps();
    }

    /**
     * interval is in ms and is stored only in network-and-GPS mode; outside that mode GPS is never
     * requested. For example, a give-up 10 minutes ago gives 600,000 < 2,400,000, so it returns
     * early.
     */
    public final void startGps(long interval) {
        long currentTime = System.currentTimeMillis();
        // GPS stays off for 40 minutes after it last gave up
        if (gpsGiveUpTime != null && currentTime - gpsGiveUpTime < 2400000) {
            return;
        } else {
            if (settings.isNetworkAndGpsMode()) {
                gpsInterval = interval;
                // Without a GPS provider nothing is registered, yet gpsInterval is still updated.
                if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                    locationManager.addGpsStatusListener(gpsStatusListener);
                    locationManager.removeUpdates(gpsListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, gpsListener);
                }
            }
        }
    }

    /**
     * Ids 5, 6, 1 and 3 are the GPS timers; a GPS fix or the loss of the provider clears them.
     */
    final void cancelGpsTimers() {
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(1);
        handler.removeMessages(3);
    }

    /**
     * Ids 2 and 4 are the network restart pair.
     */
    final void cancelNetworkTimers() {
        handler.removeMessages(2);
        handler.removeMessages(4);
    }

    final boolean hasNetworkProvider() {
        return locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
    }

}
