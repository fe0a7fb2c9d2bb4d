/*
 * Checked exception for a position past the route's end, where no next waypoint exists.
 */
package com.velvanex.navigation.routing.method.distance.exception;

public final class PositionAfterEndException extends Exception {
    public PositionAfterEndException() {
        super("Next waypoint is not known. Position lies after end.");
    }
}
