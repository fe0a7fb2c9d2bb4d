/*
 * Signals that a position is not on a trip's route, keeping the PointIndex match that holds the
 * position, its nearest stop and that stop's distance. getMessage builds its report from these
 * fields instead of the constructor's message. The report gives the position, with accuracy when
 * it is a ScoredPoint, then the nearest stop and the checkpoints around it.
 */
package com.velvanex.route.exception;

import com.velvanex.model.Point;
import com.velvanex.model.PointIndex;
import com.velvanex.model.ScoredPoint;
import com.velvanex.model.Stop;
import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.Trip;
import com.velvanex.geo.Platform;

import java.util.List;

public final class OffRouteException extends Exception {

	public Trip route;

	private PointIndex match;

	public OffRouteException(PointIndex match, Trip route) {
		// match must be non-null, since its origin is read here.
		super("Position (" + "Lat: " + match.origin.getLatitude() + ", Lon: "
				+ match.origin.getLongitude() + ") is not on the route.");
		this.match = match;
		this.route = route;
	}

	@Override
	public String getMessage() {
		Point origin = match.origin;
		StringBuilder sb = new StringBuilder();
		if (origin instanceof ScoredPoint) {
			ScoredPoint op = (ScoredPoint) origin;
			sb.append("Position (" + "Lat: " + op.getLatitude() + ", Lon: " + op.getLongitude()
					+ ", Accuracy: " + op.weight + ") is not on the route.");
		} else {
			sb.append("Position (" + "Lat: " + origin.getLatitude() + ", Lon: "
					+ origin.getLongitude() + ") is not on the route.");
		}
		sb.append(Platform.LINE_SEPARATOR).append(Platform.LINE_SEPARATOR);
		final Stop nearest = match.nearest;
		sb.append("Nearest Waypoint: ").append(nearest);
		sb.append(Platform.LINE_SEPARATOR).append(Platform.LINE_SEPARATOR);
		// Show up to two checkpoints before and after the nearest one
		final Checkpoint checkpoint = route.findCheckpoint(nearest);
		final int index = route.indexOf(checkpoint);
		// Window of up to two checkpoints on either side, clipped to the list; index 1 of 10 gives
		// start 0 and end 3, so four checkpoints are shown.
		final int start = (index - 2) >= 0 ? (index - 2) : 0;
		final int end = (index + 2) < route.checkpoints.size() ? (index + 2)
				: (route.checkpoints.size() - 1);
		final List<Checkpoint> partial = route.checkpoints.subList(start,
				end + 1);
		sb.append("Partial Route:");
		sb.append(Platform.LINE_SEPARATOR);
		for (Checkpoint cp : partial) {
			sb.append(cp.stop.toString()).append(Platform.LINE_SEPARATOR);
		}
		return sb.toString();
	}

	/**
	 * Returns the distance to the nearest waypoint.
	 */
	public Float getNearestDistance() {
		return match.nearestDistance;
	}
}
