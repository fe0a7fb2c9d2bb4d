/*
 * Asks the tracking activity to share the trip status when run.
 */
package com.velvanex.triplens.activity;

final class TrackingRefreshTask
    implements
      Runnable
{
    final TrackingActivity activity;

    TrackingRefreshTask( TrackingActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.shareTripStatus();
    }
}
