/*
 * Checked exception signalling that the next waypoint cannot yet be decided, holding the waypoint
 * under comparison and the latest measured distance.
 */
package com.velvanex.navigation.routing.method.distance.exception;

import com.velvanex.model.Stop;

public final class NextWaypointUnknownException extends Exception {

    private Stop waypoint;
    private Float distance;

    public NextWaypointUnknownException(Stop waypoint, Float distance) {
        super("Next waypoint is not yet known.");
        this.waypoint = waypoint;
        this.distance = distance;
    }

}
