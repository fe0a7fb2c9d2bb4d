/*
 * Receives start, stop and error events from tracking and runs the matching task on the activity's
 * UI thread.
 */
package com.velvanex.triplens.activity;

import com.velvanex.triplens.service.TrackingUiListener;

/**
 * This listener runs tasks on the UI thread.
 */
final class TrackingToastListener
    implements
      TrackingUiListener
{
    final TrackingActivity activity;

    TrackingToastListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTrackingStarted()
    {
        // Start maps to the resumed task, stop to the paused task, and error to the GPS timeout
        // task.
        activity.runOnUiThread( new TrackingResumedTask(this) );
    }

    @Override
    public final void onTrackingStopped()
    {
        activity.runOnUiThread( new TrackingPausedTask(this) );
    }

    @Override
    public final void onTrackingError()
    {
        activity.runOnUiThread( new GpsTimeoutTask(this) );
    }
}
