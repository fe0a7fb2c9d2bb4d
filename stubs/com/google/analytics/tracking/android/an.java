package com.google.analytics.tracking.android;

/**
 * Stand-in for the obfuscated analytics usage fields: the SDK calls that are recorded.
 */
public enum an {
    EASY_TRACKER_ACTIVITY_START, EASY_TRACKER_ACTIVITY_STOP, CONSTRUCT_EVENT
}
