/*
 * Handles LocationTracker's timer messages. On a GPS stall, 1 drops GPS updates and schedules 3,
 * which requests them again and re-arms 1, so without a fix GPS restarts every 122.5 s. On a
 * network stall, 2 stops network and 4 restarts it 2.5 s later. Message 5 retries every 30 s until
 * internet is available, then sends two extra commands to the GPS provider.
 */
package com.velvanex.triplens.service.location;

import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class TrackerMessageCallback implements Handler.Callback {

    final LocationTracker tracker;

    TrackerMessageCallback(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                tracker.locationManager.removeUpdates(tracker.gpsListener);
                tracker.gpsActive = false;
                // Pending 1 and 3 are cleared so only one restart is queued.
                tracker.handler.removeMessages(1);
                tracker.handler.removeMessages(3);
                tracker.handler.sendEmptyMessageDelayed(3, 2500);
                break;
            case 2:
                tracker.stopNetwork();
                tracker.handler.sendEmptyMessageDelayed(4, 2500);
                break;
            case 3:
                // During the 40 minute back-off startGps returns early, but message 1 is still
                // re-armed.
                tracker.startGps(tracker.settings.getGpsRequestInterval());
                tracker.handler.sendEmptyMessageDelayed(1, 120000);
                break;
            case 4:
                tracker.startNetwork();
                break;
            case 5:
                tracker.handler.removeMessages(5);
                if (tracker.locationStatus.isInternetAvailable()) {
                    Bundle extras = new Bundle();
                    tracker.locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", extras);
                    tracker.locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", extras);
                } else {
                    tracker.handler.sendEmptyMessageDelayed(5, 30000);
                }
                break;
            case 6:
                // Recording the time starts the startGps back-off even when GPS is not stopped
                // here.
                tracker.gpsGiveUpTime = System.currentTimeMillis();

                if (tracker.locationStatus.isNetworkEnabled()) {
                    tracker.stopGps();
                    break;
                } else {
                    // Reached with network reported disabled; the timeout is raised when there is
                    // no network provider or network is still disabled.
                    if (!tracker.hasNetworkProvider() || !tracker.locationStatus.isNetworkEnabled()) {
                        tracker.callbacks.onLocationTimeout();
                    }
                    break;
                }
        }
        return true;
    }
}
