package com.velvanex.triplens.util;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.am;
import com.google.analytics.tracking.android.an;
import com.google.analytics.tracking.android.au;
import com.google.analytics.tracking.android.p;
import com.google.analytics.tracking.android.r;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Every public call does nothing on a debuggable build, so debug runs send no analytics hits.
 */
public final class TrackerManager
{
    public boolean isDebug;
    public p tracker;
    
    private static TrackerManager instance;
    
    /**
     * An existing p.a is reused, so this manager shares that instance instead of creating a second
     * one.
     */
    private TrackerManager(Context context)
    {
        if (p.a == null)
            p.a = new p(context);
        this.tracker = p.a;
        this.isDebug = AppUtils.isDebuggable(context);
    }
    
    /**
     * Created lazily; only the context from the first call is used, later contexts are ignored.
     */
    public static TrackerManager getInstance(Context context)
    {
        if (instance == null)
            instance = new TrackerManager(context);
            
        return instance;
    }
    
    /**
     * Calls must be paired with onActivityStop so the counter on the tracker returns to zero when
     * no activity is visible.
     */
    public final void onActivityStart(Activity activity)
    {
        if (!isDebug)
        {
            am.a().a(an.EASY_TRACKER_ACTIVITY_START);
            tracker.a();
            if (!tracker.k && tracker.c == 0
                    && !(tracker.d != 0L && (tracker.d <= 0L || tracker.h.a() <= tracker.e + tracker.d)))
                tracker.l = true;
            tracker.k = true;
            tracker.c++;
            
            // Send an app view hit named after the activity
            if (tracker.b)
            {
                Map<String, String> params = new HashMap<>();
                params.put("&t", "appview");
                am.a().a(true);
                String canonicalName = activity.getClass().getCanonicalName();
                String screenName;
                // Screen names are cached per activity class, so the lookup runs once per class
                // and falls back to the canonical class name when it yields null.
                if (tracker.f.containsKey(canonicalName))
                {
                    screenName = (String) tracker.f.get(canonicalName);
                }
                else
                {
                    screenName = tracker.g.a(canonicalName);
                    if (screenName == null)
                        screenName = canonicalName;
                    tracker.f.put(canonicalName, screenName);
                }
                tracker.a("&cd", screenName);
                tracker.a(params);
                am.a().a(false);
            }
        }
    }
    
    public final void onActivityStop()
    {
        if (!isDebug)
        {
            am.a().a(an.EASY_TRACKER_ACTIVITY_STOP);
            // Clamped so an unmatched stop cannot drive the counter below zero.
            tracker.c--;
            tracker.c = Math.max(0, tracker.c);
            tracker.e = tracker.h.a();
            
            // No activity left in the foreground: schedule the background check
            if (tracker.c == 0)
            {
                tracker.a();
                tracker.j = new r(tracker, (byte) 0);
                tracker.i = new Timer("waitForActivityStart");
                // The task runs after one second on its own timer thread.
                tracker.i.schedule(tracker.j, 1000L);
            }
        }
    }
    
    public final void sendEvent(String category, String action, String label, Long value)
    {
        if (!isDebug)
        {
            am.a().a(an.CONSTRUCT_EVENT);
            au builder = new au();
            builder.a("&t", "event");
            builder.a("&ec", category);
            builder.a("&ea", action);
            builder.a("&el", label);
            // A null value is passed on as null rather than as a string.
            builder.a("&ev", value == null ? null : Long.toString(value.longValue()));
            tracker.a(builder.a());
        }
    }
    
    public final void sendDestinationReached()
    {
        sendEvent("Tracking", "destination_reached", "Destination Reached", null);
    }
    
    public final void sendDestinationCrossed()
    {
        sendEvent("Tracking", "destination_crossed", "Destination Crossed", null);
    }
    
    public final void sendNotOnRouteEvent(long distance)
    {
        // The distance goes out as the numeric event value.
        sendEvent("Tracking", "not_on_route_on_first_location_fix", "Not on route on first location fix", distance);
    }
}
