package com.velvanex.trip.distance;

import com.velvanex.model.Coordinate;
import com.velvanex.model.Stop;
import com.velvanex.route.Route;

/**
 * Calculates the distance remaining between given point on 
 * the route.
 */
public final class DistanceCalculator {
	
	public Route route;
	
	public DistanceCalculator(Route route) {
		this.route = route;
	}
	
	/**
	 * Checks if the distance given is equal to the distance to be
	 * travelled to the destination + or - the variance value.
	 */
	public static boolean isNear(Stop destination, float distance, float variance) {
		// The window is open below and closed above. For example, with reachRadius 100 and
		// variance 10, it accepts values above 90 up to and including 110.
		return distance > destination.reachRadius - variance
				&& distance <= destination.reachRadius + variance;
	}
	
	/**
	 * Computes remaining distance to the destination. 
	 * 
	 * @return remaining distance to the destination
	 */
	public float remainingDistance(Stop destination, Coordinate current, float distanceTravelled) {
		float toleratedDistance = route.distanceAlong(destination, current); 
		// Gives how far distanceTravelled exceeds the tolerated distance, clamped at zero;
		// e.g. 1200 against 1000 gives 200.
		return distanceTravelled > toleratedDistance ? distanceTravelled - toleratedDistance : 0;
	}	
	
	/**
	 * Computes remaining distance between two stops.
	 * 
	 * @return remaining distance between two points
	 */
	public float remainingDistanceBetween(float travelledDistance, Stop start, Stop end) {
		
		float traversedDistance = travelledDistance + route.distanceBetween(start, end);
		// Picks the neighbour of end that faces start: the next stop if start comes after end in
		// route order, otherwise the previous one.
		Stop source = route.indexOf(start) > route.indexOf(end) ? route.next(end) : route.previous(end);		
		float maxDistance = route.distanceAlong(end, source);
		
		// Clamped to zero when the traversed distance does not exceed maxDistance.
		return traversedDistance > maxDistance ? traversedDistance - maxDistance : 0;
	}
}
