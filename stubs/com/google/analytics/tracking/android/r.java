package com.google.analytics.tracking.android;

import java.util.TimerTask;

/**
 * Stand-in for the obfuscated analytics timer task: once no activity is started, the app counts as
 * in the background.
 */
public final class r extends TimerTask {
    private final p tracker;

    public r(p tracker, byte unused) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (tracker.c == 0) {
            tracker.k = false;
        }
    }
}
