/*
 * Runs on the UI thread for a route match that carries a speed, storing the speed on the tracking
 * activity and then refreshing it with the trip and status.
 */
package com.velvanex.triplens.activity;

import com.velvanex.trip.Trip;
import com.velvanex.triplens.service.TrackingState;

final class FixSpeedUpdateTask
    implements
      Runnable
{
    final ServiceUpdateDispatcher owner;

    private final Float                speed;

    private final TrackingState        status;

    private final Trip                 trip;

    FixSpeedUpdateTask( ServiceUpdateDispatcher owner, Float speed,
            TrackingState status, Trip trip )
    {
        this.owner = owner;
        this.speed = speed;
        this.status = status;
        this.trip = trip;
    }

    @Override
    public final void run()
    {
        // The speed is set before the refresh so refreshActivity can read it; true sets this apart
        // from the other refresh tasks, which pass false.
        owner.trackingActivity.speed = speed;
        owner.trackingActivity.refreshActivity(
                trip,
                true,
                status );
    }
}
