package com.velvanex.triplens.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

/**
 * Utility class to check if device has location services and internet enabled or not.
 */
public final class LocationStatus
{
    /**
     * Kept to look up the connectivity service on each internet check.
     */
    private Context context;
    private LocationManager locationManager;
    
    public LocationStatus(Context context)
    {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    
    public final boolean isGpsEnabled()
    {
        // getting GPS status
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    public final boolean isNetworkEnabled()
    {
        // getting network status
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * The reflective path returns true whenever mobile data is switched on or Wi-Fi is connected
     * or connecting; the fallback needs an actual Wi-Fi or mobile connection.
     */
    public final boolean isInternetAvailable()
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        try
        {
            // getMobileDataEnabled is not public API, so it is reached by reflection; any failure,
            // including a null result failing to unbox, lands in the catch block.
            final Class<?> conmanClass = Class.forName(manager.getClass().getName());
            
            final Method mobileAvailableMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            mobileAvailableMethod.setAccessible(true);
            
            final boolean mobileAvailable = (Boolean) mobileAvailableMethod.invoke(manager);
            
            final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            if (!mobileAvailable && (wifi == null || !wifi.isConnectedOrConnecting()))
                return false;
            
            return true;
        }
        catch (final Exception e)
        {
            final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
            if (wifi != null && wifi.isConnectedOrConnecting() || mobile != null && mobile.isConnectedOrConnecting())
                return true;
            
            return false;
        }
    }
}
