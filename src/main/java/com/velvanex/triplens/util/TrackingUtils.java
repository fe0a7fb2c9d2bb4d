/*
 * Formatting and small decision helpers for the tracking screens: dates and relative times,
 * distances with accuracy, counts, speeds, halt durations and trip titles, plus location
 * comparisons and intents for feedback mail and the Play Store listing. Every helper is static
 * except formatRelativeTime, which needs the per-instance startOfYear computed when a
 * TrackingUtils is created. The SimpleDateFormat and DecimalFormat objects are static fields, so
 * all callers share the same instances.
 */
package com.velvanex.triplens.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.velvanex.geo.GeoUtils;
import com.velvanex.model.CheckpointState;
import com.velvanex.trip.Checkpoint;
import com.velvanex.triplens.R;
import com.velvanex.triplens.service.TrackingState;
import com.velvanex.triplens.transfer.Place;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackingUtils
{
    public static final String TAG = TrackingUtils.class.getSimpleName();
    
    /**
     * Every date pattern uses English month names whatever the device locale; formatTripTitle and
     * isValidRouteTitle both rely on the three-letter English month this format gives.
     */
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("d MMM HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm d MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat timeShortDateFormat = new SimpleDateFormat("HH:mm d MMM", Locale.ENGLISH);
    
    /**
     * Used by formatNumber for magnitudes up to 20, giving two decimals such as 4.50.
     */
    private final static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    
    public final long startOfYear;
    {
        // Clearing and then setting only the year leaves January 1, 00:00:00.000 of the current
        // year in the default time zone; formatRelativeTime compares against it to decide whether
        // to show the year.
        final Calendar time = Calendar.getInstance();
        int year = time.get(Calendar.YEAR);
        
        time.clear();
        time.set(Calendar.YEAR, year);
        startOfYear = time.getTimeInMillis();
    }
    
    /**
     * Formats a timestamp relative to current time. See Android documentation on android.text.format.DateUtils.
     * 
     * @param timeMillis Date time to format in milliseconds.
     * @return friendly date time string.
     */
    public final String formatRelativeTime(long timeMillis, boolean includeSeconds)
    {
        long now = System.currentTimeMillis();
        
        // Relative text is used only within a week either side of now.
        if (includeSeconds && timeMillis > now - DateUtils.WEEK_IN_MILLIS && timeMillis < now + DateUtils.WEEK_IN_MILLIS)
        {
            if (timeMillis <= now && now - timeMillis < DateUtils.MINUTE_IN_MILLIS)
                return "moments ago";
                
            return DateUtils.getRelativeTimeSpanString(timeMillis).toString();
        }
        
        // Outside that window, or when includeSeconds is false, times from this year onward omit
        // the year and older ones include it.
        return timeMillis >= startOfYear ? shortDateTimeFormat.format(new Date(timeMillis)) : dateTimeFormat.format(new Date(timeMillis));
    }
    
    /**
     * Formats distance description for user as distance to current location.
     * 
     * @param distanceM Distance in meters to current location.
     * @param accuracyM Accuracy of the above distance in meters.
     * @param unit Distance unit like KM / Miles to show to the user.
     * @param factor Factor to convert distance in meters to the units used by the user.
     * @param showRange Whether an uncertain distance is shown as a range instead of an approximation.
     * @return Distance description formatted for user.
     */
    private static String formatDistanceDescription(float distanceM, Float accuracyM, String unit, float factor, boolean showRange)
    {
        StringBuilder distanceUser = new StringBuilder();
        // Meters are divided by 1000 and scaled, so factor 1 gives kilometres: 5000 m becomes 5
        // units.
        float distanceUnits = distanceM / 1000 * factor;
        
        if (accuracyM != null && accuracyM > 0)
        {
            float accuracyUnits = (accuracyM / 1000) * factor;
            
            // When the distance is no larger than its uncertainty, only an upper bound is shown:
            // 300 m with 500 m accuracy and factor 1 gives "Less than 0.80 km".
            if (Math.abs(distanceUnits) <= accuracyUnits)
                distanceUser.append("Less than ").append(formatNumber(distanceUnits + accuracyUnits));
            else if (Math.abs(distanceUnits) * 0.05f < accuracyUnits)
                if (showRange)
                {
                    // Accuracy above 5% of the distance counts as uncertain: 5000 m with 500 m
                    // accuracy (0.5 > 0.25) gives "4.50 - 5.50" here or "~5.00" without showRange;
                    // with 200 m accuracy (0.2 < 0.25) the plain "5.00" is shown.
                    distanceUser.append(formatNumber(distanceUnits - accuracyUnits)).append(" - ").append(formatNumber(distanceUnits + accuracyUnits));
                }
                else
                {
                    distanceUser.append("~").append(formatNumber(distanceUnits));
                }
            else
                distanceUser.append(formatNumber(distanceUnits));
        }
        else
        {
            // A null, zero or negative accuracy prints the bare number.
            distanceUser.append(formatNumber(distanceUnits));
        }
        
        // The unit follows a single space in every branch.
        distanceUser.append(" ").append(unit);
        
        return distanceUser.toString();
    }
    
    private static String formatNumber(float fVal)
    {
        String text = null;
        // Magnitudes above 20 are rounded to a whole number (25.6 gives "26"); smaller ones keep
        // two decimals (4.5 gives "4.50", -3 gives "-3.00").
        if (Math.abs(fVal) > 20)
            text = Integer.toString(Math.round(fVal));
        else
            text = decimalFormat.format(fVal);
        return text;
    }
    
    public static String formatStationCount(int length)
    {
        StringBuilder text = new StringBuilder();
        
        // Only exactly 1 takes the singular; 0, negative and larger counts all end in "stations".
        if (length == 0)
            text.append("0 stations");
        else if (length == 1)
            text.append(length).append(" station");
        else
            text.append(length).append(" stations");
            
        return text.toString();
    }
    
    public static int estimateDistanceFromSpeed(float speedMetersPerSecond, float futureSeconds)
    {
        float speedKmph = toKilometersPerHour(speedMetersPerSecond);
        // Speeds under 5 km/h, about 1.39 m/s, are set to 0, so the estimate is 0.
        if (speedKmph < 5)
            speedKmph = 0;
        // The result is km/h multiplied by seconds, truncated toward zero: 10 m/s is 36 km/h, and
        // 60 seconds gives 2160.
        return (int) (speedKmph * futureSeconds);
    }
    
    public static float toKilometersPerHour(float speedMetersPerSecond)
    {
        // One metre per second is 3.6 km/h.
        return speedMetersPerSecond * 3.6f;
    }
    
    public static String formatTripTitle(List<Place> places)
    {
        // Uses the codes of the first and last places and today's date in "MMM d" form; an empty
        // list fails at get(0). The result passes isValidRouteTitle when both codes are upper-case
        // letters.
        return MessageFormat.format("{0} - {1} {2}", places.get(0).code, places.get(places.size() - 1).code, shortDateFormat.format(new Date()));
    }
    
    public static String formatHaltDuration(long durationMillis)
    {
        StringBuilder text = new StringBuilder();
        
        // Hours appear only from one full hour; minutes are the truncated remainder within the
        // hour. Example: 5,400,000 ms gives "1 hr 30 min halt", 90,000 ms gives "1 min halt", and
        // anything under a minute gives "0 min halt".
        if (durationMillis >= DateUtils.HOUR_IN_MILLIS)
            text.append((int) (durationMillis / DateUtils.HOUR_IN_MILLIS)).append(" hr ");
            
        text.append((int) ((durationMillis % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS)).append(" min halt");
        
        return text.toString();
    }
    
    public static boolean isValidRouteTitle(CharSequence text)
    {
        if (text == null)
            return false;
            
        // matches requires the whole text to fit: upper-case codes, an English three-letter month,
        // and a day from 1 to 31 with no leading zero, so "AB - CD Mar 05" fails.
        return text.toString().matches("^[A-Z]+ - [A-Z]+ (Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) ([1-9]|1[0-9]|2[0-9]|3[0-1])");
    }
    
    public static boolean isSignificantMove(Location currentLocation, Location lastLocation)
    {
        // With no earlier fix, any location counts as a move.
        if (lastLocation == null)
            return true;
            
        float displacement = GeoUtils.distanceMeters(lastLocation.getLatitude(), lastLocation.getLongitude(), currentLocation.getLatitude(), currentLocation
                        .getLongitude());
                        
        // The shift must exceed the larger of the two accuracy radii: with accuracies of 20 and 35
        // m, a 30 m shift is not significant but a 40 m shift is.
        return displacement > (currentLocation.getAccuracy() > lastLocation.getAccuracy() ? currentLocation.getAccuracy() : lastLocation.getAccuracy());
    }
    
    public static boolean isSameLocation(Location loc1, Location loc2)
    {
        if (loc1 == null || loc2 == null)
            return false;
            
        // Requires exact equality of latitude, longitude and accuracy, with no distance tolerance.
        return loc1.getLatitude() == loc2.getLatitude() && loc1.getLongitude() == loc2.getLongitude() && loc1.getAccuracy() == loc2.getAccuracy();
    }
    
    public static String getTrackingStateLabel(TrackingState currentState)
    {
        // TRACKING_ONLINE, TRACKING_ONLINE_SANS_SPEED and every state not listed all read
        // "Tracking On".
        switch (currentState)
        {
            case TRACKING_PAUSED:
                return "Tracking Paused";
                
            case TRACKING_ONLINE:
            case TRACKING_ONLINE_SANS_SPEED:
                return "Tracking On";
                
            case LOCATION_DISABLED:
                return "Enable Location";
                
            case WAITING_FOR_LOCATION:
                return "Waiting for location...";
                
            case POS_NOT_ON_ROUTE:
                return "Not on route...";
                
            default:
                return "Tracking On";
        }
    }
    
    public static Intent createFeedbackIntent(Context context)
    {
        String devEmail = context.getString(R.string.developer_email);
        
        // Stays "Unknown" when the package lookup fails, because the exception is swallowed.
        String devVersion = "Unknown";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            devVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        
        String subject = "Feedback (App Version: " + devVersion + ", ";
        subject += "OS: Android " + android.os.Build.VERSION.RELEASE + ", ";
        subject += "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ")";
        
        // A mailto SENDTO intent offers only mail apps; NEW_TASK lets it start from a non-activity
        // Context.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", devEmail, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        return intent;
    }
    
    public static Intent createMissingServicesIntent(Context context, List<String> missingServices)
    {
        String devEmail = context.getString(R.string.developer_email);
        
        String devVersion = "Unknown";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            devVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        
        String subject = "Required Location Services Missing";
        String body = "Details:%n%n";
        body += "App Version: " + devVersion + ", ";
        body += "OS: Android " + android.os.Build.VERSION.RELEASE + ", ";
        body += "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "%n";
        // The missing services are joined with commas, so [gps, network] gives "gps, network".
        body += "Location Services: " + TextUtils.join(", ", missingServices);
        
        // Runs after all the pieces are joined, so each %n in the body becomes the platform line
        // separator.
        body = String.format(body);
        
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", devEmail, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        
        return intent;
    }
    
    public static String formatDistance(Checkpoint checkpoint, String unitLabel, float conversionRatio)
    {
        // The same as formatDistanceRange with showRange false, so an uncertain distance shows as
        // "~x" rather than a range.
        return formatDistanceRange(checkpoint, unitLabel, conversionRatio, false);
    }
    
    public static String formatDistanceRange(Checkpoint checkpoint, String unitLabel, float conversionRatio, boolean showRange)
    {
        // RAW states never show accuracy or a range. distanceAccuracy is passed as the accuracy.
        // Listed states with no distance, and all other states, return null.
        switch (checkpoint.state)
        {
            case RAW:
                return formatDistanceDescription(checkpoint.distanceAlongRoute, null, unitLabel, conversionRatio, false);
                
            case NEARBY:
            case UPCOMING:
            case NEXT:
            case APPROACHING:
            case CROSSED:
            case POTENTIALLY_REACHED:
                
                if (checkpoint.distanceAlongRoute != null)
                    return formatDistanceDescription(checkpoint.distanceAlongRoute, checkpoint.distanceAccuracy, unitLabel, conversionRatio, showRange);
        }
        
        return null;
    }
    
    public static String getEventLabel(CheckpointState checkpointState)
    {
        switch (checkpointState)
        {
            // POTENTIALLY_REACHED shares the Nearby label, and REACHED has a label here even
            // though formatDistanceRange gives it no distance.
            case NEARBY:
            case POTENTIALLY_REACHED:
                return "Nearby";
                
            case UPCOMING:
                return "Upcoming";
                
            case NEXT:
                return "Next";
                
            case APPROACHING:
                return "Approaching";
                
            case REACHED:
                return "Reached";
                
            case CROSSED:
                return "Crossed";
        }
        // Any state not listed above has no label.
        return null;
    }
    
    public static void openPlayStoreListing(Activity activity)
    {
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
        // The market scheme needs an installed app to handle it, and with none, startActivity
        // throws ActivityNotFoundException.
        rateAppIntent.setData(Uri.parse("market://details?id=com.velvanex.triplens"));
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try
        {
            activity.startActivity(rateAppIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // That failure is shown as a short toast instead of being passed on to the caller.
            Toast.makeText(activity, "Unable to launch Google Play", Toast.LENGTH_SHORT).show();
        }
    }
}
