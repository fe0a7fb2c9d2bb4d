/*
 * Carries a spiking stop and the route length its insertion would produce, used as its sort key.
 */
package com.velvanex.route.builder;

import com.velvanex.model.Stop;

final class WaypointSpikeException extends Exception {

	Stop waypoint;

	float distance;

	public WaypointSpikeException(Stop waypoint, float distance) {
		super("Route spike detected for: " + waypoint);
		this.waypoint = waypoint;
		this.distance = distance;
	}
}
