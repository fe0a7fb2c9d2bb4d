package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics usage recorder: the SDK's record of which of its own calls were made,
 * which nothing reads here.
 */
public final class GAUsage {
    private static final GAUsage instance = new GAUsage();

    /** The SDK calls that are recorded. */
    public enum Field {
        EASY_TRACKER_ACTIVITY_START, EASY_TRACKER_ACTIVITY_STOP, CONSTRUCT_EVENT
    }

    public static GAUsage getInstance() {
        return instance;
    }

    /** Records a call. */
    public void setUsage(Field field) {
    }

    /** Turns recording off while the SDK calls itself. */
    public void setDisableUsage(boolean disabled) {
    }
}
