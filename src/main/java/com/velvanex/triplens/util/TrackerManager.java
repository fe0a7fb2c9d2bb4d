/*
 * Wraps one shared EasyTracker for Google Analytics, doing the activity start and stop bookkeeping
 * itself and sending screen-view and event hits. The single TrackerManager is built on the first
 * getInstance call and reuses EasyTracker.instance if one already exists. Each lifecycle and event
 * method returns at once when the app is debuggable, so debug builds send nothing. onActivityStart
 * and onActivityStop must be paired per activity: they keep tracker.activitiesActive as a running
 * count, and a stop that brings it to zero schedules a one-second timer task.
 */
package com.velvanex.triplens.util;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAUsage;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.NotInForegroundTimerTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class TrackerManager
{
    public boolean isDebug;
    public EasyTracker tracker;
    
    /**
     * Built lazily by getInstance; the Context passed on later calls is ignored.
     */
    private static TrackerManager instance;
    
    /**
     * An existing EasyTracker.instance is reused, so this manager shares that instance instead of creating a second
     * one.
     */
    private TrackerManager(Context context)
    {
        if (EasyTracker.instance == null)
            EasyTracker.instance = new EasyTracker(context);
        this.tracker = EasyTracker.instance;
        // Computed once at construction and checked by every lifecycle and event method.
        this.isDebug = AppUtils.isDebuggable(context);
    }
    
    public static TrackerManager getInstance(Context context)
    {
        if (instance == null)
            instance = new TrackerManager(context);
            
        return instance;
    }
    
    public final void onActivityStart(Activity activity)
    {
        if (!isDebug)
        {
            GAUsage.getInstance().setUsage(GAUsage.Field.EASY_TRACKER_ACTIVITY_START);
            tracker.clearExistingTimer();
            // A new session is flagged only when nothing is in the foreground, no activity is
            // counted, and the timeout does not apply: sessionTimeout is 0, or it is positive and
            // more than that many milliseconds have passed since the last stop. Example: timeout
            // 30000, last stop 1000, now 40000; 40000 > 31000, so startSession is set. A negative
            // timeout never flags one here.
            if (!tracker.inForeground && tracker.activitiesActive == 0
                    && !(tracker.sessionTimeout != 0L && (tracker.sessionTimeout <= 0L
                            || tracker.clock.currentTimeMillis() <= tracker.lastOnStopTime + tracker.sessionTimeout)))
                tracker.startSession = true;
            tracker.inForeground = true;
            // Each start adds one, matched by the decrement in onActivityStop.
            tracker.activitiesActive++;
            
            // Send an app view hit named after the activity
            if (tracker.autoActivityTracking)
            {
                Map<String, String> params = new HashMap<>();
                params.put("&t", "appview");
                GAUsage.getInstance().setDisableUsage(true);
                String canonicalName = activity.getClass().getCanonicalName();
                String screenName;
                // Screen names are cached per canonical class name, so the screenNames lookup runs
                // once per activity class; a null lookup falls back to the canonical name itself.
                if (tracker.activityNameMap.containsKey(canonicalName))
                {
                    screenName = tracker.activityNameMap.get(canonicalName);
                }
                else
                {
                    screenName = tracker.screenNames.screenName(canonicalName);
                    if (screenName == null)
                        screenName = canonicalName;
                    tracker.activityNameMap.put(canonicalName, screenName);
                }
                // The screen name is set on the tracker itself, so it stays in place for later
                // hits sent through it.
                tracker.set("&cd", screenName);
                tracker.send(params);
                GAUsage.getInstance().setDisableUsage(false);
            }
        }
    }
    
    public final void onActivityStop()
    {
        if (!isDebug)
        {
            GAUsage.getInstance().setUsage(GAUsage.Field.EASY_TRACKER_ACTIVITY_STOP);
            tracker.activitiesActive--;
            // Clamped so an unmatched stop cannot drive the count negative: 0 - 1 becomes 0.
            tracker.activitiesActive = Math.max(0, tracker.activitiesActive);
            // Stored for the session-timeout comparison in onActivityStart.
            tracker.lastOnStopTime = tracker.clock.currentTimeMillis();
            
            // No activity left in the foreground: schedule the background check
            if (tracker.activitiesActive == 0)
            {
                tracker.clearExistingTimer();
                // A fresh task and Timer are built after the old ones are cleared; the task runs
                // once after 1000 ms, unless onActivityStart calls clearExistingTimer before then.
                tracker.timerTask = new NotInForegroundTimerTask(tracker);
                tracker.timer = new Timer("waitForActivityStart");
                tracker.timer.schedule(tracker.timerTask, 1000L);
            }
        }
    }
    
    public final void sendEvent(String category, String action, String label, Long value)
    {
        if (!isDebug)
        {
            GAUsage.getInstance().setUsage(GAUsage.Field.CONSTRUCT_EVENT);
            MapBuilder builder = new MapBuilder();
            builder.set("&t", "event");
            builder.set("&ec", category);
            builder.set("&ea", action);
            builder.set("&el", label);
            // A null value leaves the &ev field null rather than a number string; a value of 42 is
            // sent as "42".
            builder.set("&ev", value == null ? null : Long.toString(value.longValue()));
            tracker.send(builder.build());
        }
    }
    
    /**
     * The three Tracking events share one category, and only the not-on-route event carries a
     * value.
     */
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
        // The distance is boxed into the Long value, so 120 is sent as "120".
        sendEvent("Tracking", "not_on_route_on_first_location_fix", "Not on route on first location fix", distance);
    }
}
