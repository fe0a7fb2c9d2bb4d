/*
 * Turns each route event from the tracking service into a task run on the tracking activity's UI
 * thread. runOnUiThread runs a task at once when called on the UI thread and posts it otherwise,
 * so views are only touched there. A match with speed goes to FixSpeedUpdateTask. A plain match, a
 * lost route and an updated route each go to a task that calls refreshActivity with false.
 */
package com.velvanex.triplens.activity;

import com.velvanex.trip.Trip;
import com.velvanex.triplens.service.RouteStateListener;
import com.velvanex.triplens.service.TrackingState;

/**
 * Listener to receive information about the user's position in the trip. Fires
 * events to updates the UI.
 */
final class ServiceUpdateDispatcher
    implements
      RouteStateListener
{
    final TrackingActivity trackingActivity;

    /**
     * Listener that relays updates from the service to the activity
     */
    ServiceUpdateDispatcher( TrackingActivity trackingActivity )
    {
        this.trackingActivity = trackingActivity;
    }

    @Override
    public final void onRouteMatchedWithSpeed( Trip trip, Float speed,
            TrackingState newStatus )
    {
        // Speed, status and trip are captured in the task now, so the values applied are the ones
        // from this event even if the task runs later.
        trackingActivity
                .runOnUiThread( new FixSpeedUpdateTask(
                        this,
                        speed,
                        newStatus,
                        trip ) );
    }

    @Override
    public final void onRouteMatched( Trip trip, TrackingState newStatus )
    {
        trackingActivity.runOnUiThread( new RouteUpdateTask(
                this,
                trip,
                newStatus ) );
    }

    @Override
    public final void onRouteLost( Trip trip, TrackingState newStatus )
    {
        trackingActivity.runOnUiThread( new StationUpdateTask(
                this,
                trip,
                newStatus ) );
    }

    @Override
    public final void onRouteUpdated( Trip trip, TrackingState newStatus )
    {
        trackingActivity.runOnUiThread( new StatusRefreshTask(
                this,
                trip,
                newStatus ) );
    }
}
