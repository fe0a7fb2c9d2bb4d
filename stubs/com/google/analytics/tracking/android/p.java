package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Stand-in for the obfuscated analytics tracker: the analytics service is not rebuilt. Hits go to
 * the device log; the fields are the tracker's own state, which its caller reads and writes.
 */
public final class p {
    private static final String TAG = "Analytics";

    /** The shared tracker. */
    public static p a;

    /** Whether an app view hit is sent for every activity start. */
    public boolean b = true;
    /** Activities started and not yet stopped. */
    public int c;
    /** Session timeout in milliseconds; 0 starts a new session on every return. */
    public long d;
    /** Time of the last activity stop. */
    public long e;
    /** Screen names by activity class name. */
    public Map<String, String> f = new HashMap<>();
    /** Screen names the app configures: none. */
    public ScreenNames g = new ScreenNames();
    /** The clock. */
    public Clock h = new Clock();
    /** Timer that notices the app going to the background. */
    public Timer i;
    /** The task on that timer. */
    public r j;
    /** Whether an activity is in the foreground. */
    public boolean k;
    /** Whether the next hit starts a new session. */
    public boolean l;

    private final Map<String, String> parameters = new HashMap<>();

    public p(Context context) {
    }

    /** Cancels the background timer. */
    public void a() {
        if (i != null) {
            i.cancel();
            i = null;
        }
    }

    /** Sets a parameter sent with every later hit. */
    public void a(String key, String value) {
        parameters.put(key, value);
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(parameters);
        sent.putAll(hit);
        if (l) {
            sent.put("&sc", "start");
            l = false;
        }
        Log.d(TAG, sent.toString());
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        a(hit);
    }

    public static final class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }

    public static final class ScreenNames {
        public String a(String className) {
            return null;
        }
    }
}
