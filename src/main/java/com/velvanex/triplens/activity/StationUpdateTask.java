/*
 * Runs on the UI thread for a lost route, refreshing the tracking activity with the trip and
 * status; it makes the same call as RouteUpdateTask, with false.
 */
package com.velvanex.triplens.activity;

import com.velvanex.trip.Trip;
import com.velvanex.triplens.service.TrackingState;

final class StationUpdateTask
    implements
      Runnable
{
    final ServiceUpdateDispatcher owner;

    private final Trip trip;

    private final TrackingState status;

    StationUpdateTask( ServiceUpdateDispatcher owner, Trip trip,
            TrackingState status )
    {
        this.owner = owner;
        this.trip = trip;
        this.status = status;
    }

    @Override
    public final void run()
    {
        owner.trackingActivity.refreshActivity(
                trip,
                false,
                status );
    }
}
