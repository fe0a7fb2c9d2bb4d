/*
 * Receives route progress as a trip plus tracking state; the matched-with-speed call may carry a
 * null speed.
 */
package com.velvanex.triplens.service;

import com.velvanex.trip.Trip;

public interface RouteStateListener {
    void onRouteUpdated(Trip summary, TrackingState state);

    void onRouteLost(Trip summary, TrackingState state);

    void onRouteMatchedWithSpeed(Trip summary, Float speed, TrackingState state);

    void onRouteMatched(Trip summary, TrackingState state);
}
