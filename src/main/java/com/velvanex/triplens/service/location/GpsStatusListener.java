/*
 * Forwards every GPS status event to the tracker's callbacks, first arming the give-up timer on a
 * start event.
 */
package com.velvanex.triplens.service.location;

import android.location.GpsStatus;

final class GpsStatusListener implements GpsStatus.Listener {

    final LocationTracker tracker;

    GpsStatusListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                // Message 6 fires after 360,000 ms, which is six minutes, and is not re-armed
                // while one is pending.
                if (!tracker.handler.hasMessages(6)) {
                    tracker.handler.sendEmptyMessageDelayed(6, 360000);
                    break;
                }
        }
        tracker.callbacks.onGpsStatusChanged(event);
    }
}
