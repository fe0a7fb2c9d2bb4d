package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Stand-in for the analytics tracker: the analytics service is not rebuilt. Hits go to the device
 * log; the fields are the tracker's own state, which its caller reads and writes.
 */
public final class EasyTracker {
    private static final String TAG = "Analytics";

    /** The shared tracker. */
    public static EasyTracker instance;

    /** Whether an app view hit is sent for every activity start. */
    public boolean autoActivityTracking = true;
    /** Activities started and not yet stopped. */
    public int activitiesActive;
    /** Session timeout in milliseconds; 0 starts a new session on every return. */
    public long sessionTimeout;
    /** Time of the last activity stop. */
    public long lastOnStopTime;
    /** Screen names by activity class name. */
    public Map<String, String> activityNameMap = new HashMap<>();
    /** Screen names the app configures: none. */
    public ScreenNames screenNames = new ScreenNames();
    /** The clock. */
    public Clock clock = new Clock();
    /** Timer that notices the app going to the background. */
    public Timer timer;
    /** The task on that timer. */
    public NotInForegroundTimerTask timerTask;
    /** Whether an activity is in the foreground. */
    public boolean inForeground;
    /** Whether the next hit starts a new session. */
    public boolean startSession;

    private final Map<String, String> parameters = new HashMap<>();

    public EasyTracker(Context context) {
    }

    /** Cancels the background timer. */
    public void clearExistingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Sets a parameter sent with every later hit. */
    public void set(String key, String value) {
        parameters.put(key, value);
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(parameters);
        sent.putAll(hit);
        if (startSession) {
            sent.put("&sc", "start");
            startSession = false;
        }
        Log.d(TAG, sent.toString());
    }

    public static final class Clock {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    public static final class ScreenNames {
        public String screenName(String className) {
            return null;
        }
    }
}
