/*
 * Exception carrying the RouteState of a position found after the route's end.
 */
package com.velvanex.route.exception;

import com.velvanex.route.state.RouteState;

public final class PositionAfterEndException extends Exception {

	public RouteState route;

	public PositionAfterEndException(RouteState route) {
		super("Position Lies After End");
		this.route = route;
	}
}
