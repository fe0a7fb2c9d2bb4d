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
            // Any failure of the reflective call lands in the catch block.
            final boolean mobileAvailable = getMobileDataEnabled(manager);
            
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
    
    /**
     * Whether mobile data is switched on, connected or not; false when the device does not tell.
     */
    public final boolean isMobileDataEnabled()
    {
        try
        {
            return getMobileDataEnabled((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        }
        catch (final Exception e)
        {
            return false;
        }
    }
    
    private static boolean getMobileDataEnabled(ConnectivityManager manager) throws Exception
    {
        // getMobileDataEnabled is not public API, so it is reached by reflection; a null result
        // fails to unbox.
        final Class<?> conmanClass = Class.forName(manager.getClass().getName());
        
        final Method mobileAvailableMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
        mobileAvailableMethod.setAccessible(true);
        
        return (Boolean) mobileAvailableMethod.invoke(manager);
    }
}
