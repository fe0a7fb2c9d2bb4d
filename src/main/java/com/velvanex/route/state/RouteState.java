package com.velvanex.route.state;

import com.velvanex.model.Stop;

import java.io.Serializable;
import java.util.Map;

/**
 * Records where a position sits on a route: the nearest stop, its distance, and per-waypoint
 * distances and indices.
 */
public final class RouteState implements Serializable {

	public Stop nearest;

	public float distance;
	public Map waypointDistances;
	public Map waypointIndices;

	public RouteState(Stop nearest, float distance,
			Map waypointDistances, Map waypointIndices) {
		super();
		this.nearest = nearest;
		this.distance = distance;
		this.waypointDistances = waypointDistances;
		this.waypointIndices = waypointIndices;
	}
}
