package com.velvanex.routing.distance;

import com.velvanex.model.Stop;

/**
 * State for deciding between a waypoint and its successor from changes in distance.
 */

public final class DistanceChangeMethod {
    public DistanceChangeMethod(Stop aWaypoint, Stop aNextWaypoint) {
        waypoint = aWaypoint;
        nextWaypoint = aNextWaypoint;
    }

    public DistanceChangeMethod(Stop aWaypoint, Float aDistance, Stop aNextWaypoint) {
        this (aWaypoint, aNextWaypoint);
        distance = aDistance;
    }

    public Stop waypoint;
    public Stop nextWaypoint;
    /**
     * The reference distance to the waypoint. It is null until the first reading, which only
     * records it.
     */
    public Float distance;
}
