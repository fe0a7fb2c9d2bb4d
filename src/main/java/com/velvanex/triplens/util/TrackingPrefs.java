/*
 * Reads two tracking settings from the default shared preferences: whether the tracking mode is
 * network-and-GPS, and the GPS request interval. Keys, defaults and the network-and-GPS mode value
 * all come from string resources loaded once in the constructor, so each getter is a single
 * preference lookup.
 */
package com.velvanex.triplens.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvanex.triplens.R;

public class TrackingPrefs
{
    public static final String TAG = TrackingPrefs.class.getSimpleName();
    
    public SharedPreferences preferences;
    public Context context;
    
    private String trackingModeKey;
    private String defaultTrackingMode;
    private String networkAndGpsMode;
    private String gpsIntervalKey;
    private String defaultGpsInterval;
    
    public TrackingPrefs(Context context)
    {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        this.trackingModeKey = context.getString(R.string.tracking_mode);
        this.defaultTrackingMode = context.getString(R.string.default_tracking_mode);
        this.networkAndGpsMode = context.getString(R.string.tracking_mode_network_and_gps);
        this.gpsIntervalKey = context.getString(R.string.gps_request_interval);
        this.defaultGpsInterval = context.getString(R.string.default_gps_request_interval);
    }
    
    public final boolean isNetworkAndGpsMode()
    {
        // A missing preference falls back to the default mode, so the answer then depends on
        // whether that default equals the network-and-GPS value.
        return preferences.getString(trackingModeKey, defaultTrackingMode).equals(networkAndGpsMode);
    }
    
    public final long getGpsRequestInterval()
    {
        // The interval is stored as a string and parsed here; a stored or default value that is
        // not a whole number makes parseLong throw NumberFormatException.
        return Long.parseLong(preferences.getString(gpsIntervalKey, defaultGpsInterval));
    }
}
