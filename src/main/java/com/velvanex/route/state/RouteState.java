package com.velvanex.route.state;

import com.velvanex.model.Stop;

import java.io.Serializable;
import java.util.Map;

/**
 * Records where a position sits on a route: the nearest stop, its distance, and per-waypoint
 * reached and crossed times.
 */
public final class RouteState implements Serializable {

	public Stop nearest;

	public float distance;
	public Map reachedTimes;
	public Map crossedTimes;

	public RouteState(Stop nearest, float distance,
			Map reachedTimes, Map crossedTimes) {
		super();
		this.nearest = nearest;
		this.distance = distance;
		this.reachedTimes = reachedTimes;
		this.crossedTimes = crossedTimes;
	}
}
