package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting kit: the service itself is not rebuilt. Keys and
 * caught exceptions go to the device log, unless the kit was built disabled.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static boolean enabled;

    public static void setString(String key, String value) {
        if (enabled) Log.d(TAG, key + " = " + value);
    }

    public static void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public static void setFloat(String key, float value) {
        setString(key, Float.toString(value));
    }

    public static void logException(Throwable throwable) {
        if (enabled) Log.w(TAG, "Caught exception", throwable);
    }

    public static final class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            enabled = !disabled;
            return new Crashlytics();
        }
    }
}
