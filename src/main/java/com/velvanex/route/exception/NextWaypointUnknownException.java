/*
 * Exception carrying the RouteState for which the next waypoint is not yet known.
 */
package com.velvanex.route.exception;

import com.velvanex.route.state.RouteState;

public final class NextWaypointUnknownException extends Exception {

	public RouteState route;

	public NextWaypointUnknownException(RouteState route) {
		super("Next waypoint is not yet known.");
		this.route = route;
	}
}
