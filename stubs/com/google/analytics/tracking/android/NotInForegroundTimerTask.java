package com.google.analytics.tracking.android;

import java.util.TimerTask;

/**
 * Stand-in for the analytics timer task: once no activity is started, the app counts as in the
 * background.
 */
public final class NotInForegroundTimerTask extends TimerTask {
    private final EasyTracker tracker;

    public NotInForegroundTimerTask(EasyTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (tracker.activitiesActive == 0) {
            tracker.inForeground = false;
        }
    }
}
