package com.google.analytics.tracking.android;

/**
 * Stand-in for the obfuscated analytics usage recorder: the SDK's record of which of its own calls
 * were made, which nothing reads here.
 */
public final class am {
    private static final am instance = new am();

    public static am a() {
        return instance;
    }

    /** Records a call. */
    public void a(an field) {
    }

    /** Turns recording off while the SDK calls itself. */
    public void a(boolean disabled) {
    }
}
