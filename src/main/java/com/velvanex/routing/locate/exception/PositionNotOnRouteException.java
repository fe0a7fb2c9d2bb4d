/*
 * Checked exception for a position that cannot be placed on the route; its message includes the
 * latitude and longitude.
 */
package com.velvanex.routing.locate.exception;

import com.velvanex.model.Point;

public final class PositionNotOnRouteException extends Exception {
    public PositionNotOnRouteException(Point position) {
        super("Position (Lat: " + position.getLatitude() + ", Lon: " + position.getLongitude() + ") is not on the route.");
    }
}
