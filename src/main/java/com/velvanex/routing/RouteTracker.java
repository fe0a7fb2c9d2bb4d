package com.velvanex.routing;

import com.velvanex.geo.GeoUtils;
import com.velvanex.model.Point;
import com.velvanex.model.PointIndex;
import com.velvanex.model.ScoredPoint;
import com.velvanex.model.Stop;
import com.velvanex.route.Route;
import com.velvanex.route.exception.NextWaypointUnknownException;
import com.velvanex.route.exception.PositionAfterEndException;
import com.velvanex.routing.distance.DistanceChangeMethod;
import com.velvanex.routing.locate.RouteLocator;
import com.velvanex.routing.locate.exception.PositionNotOnRouteException;
import com.velvanex.route.state.RouteState;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows position updates along a route and decides which waypoint comes next.
 */

public final class RouteTracker {
    private Route route;
    private RouteLocator routeLocator;
    /**
     * Null when no distance-change comparison is in progress. It is cleared on a reach, inside the
     * uncertainty band, and outside the waypoint's distance change circle.
     */
    public DistanceChangeMethod distanceChange;
    /**
     * The previous input. Only its nearestDistance is read, to warm-start a new comparison.
     */
    public PointIndex lastInput;
    public Stop reachedWaypoint;

    // Times at which waypoints were reached and crossed
    public Map<Stop,Long> reachedTimes = new HashMap<Stop,Long>();
    public Map<Stop,Long> crossedTimes = new HashMap<Stop,Long>();

    public RouteTracker(Route route) {
        this.route = route;
        // The locator is built once over the route passed to this constructor.
        routeLocator = new RouteLocator(this.route);
    }

    /**
     * Sorts each input into one of three cases by its distance to the nearest waypoint: inside the
     * uncertainty band around the reach radius, inside the radius, or outside it. The returned
     * state names the chosen next waypoint. Both exceptions end the call before lastInput is
     * updated.
     */
    public final RouteState update(PointIndex pointIndex) throws PositionNotOnRouteException, NextWaypointUnknownException, PositionAfterEndException {
        PointIndex currentInput = pointIndex;
        Stop waypoint = currentInput.nearest; // Next Waypoint will finally go there
        float distance = currentInput.nearestDistance; // Distance when Input received

        // The band is tested before the plain radius test, so a position whose uncertainty
        // straddles the radius does not count as reached. For a position that is not a ScoredPoint
        // this test is false, and the radius test decides.
        if (isWithinWaypointRange(waypoint, distance, currentInput.origin)) {
            // Checking if it was falsely marked as reached by reached circle
            System.out.println("Potentially reached waypoint handled");
            if (distanceChange != null) {
                distanceChange = null;
                System.out.println("DistanceChangeMethod invalidated upon potentially reaching");
            }
            // SELECTING AMONG POTENTIAL WAYPOINTS:
            // Updating All Potentially Reached Waypoints.
            Point currentPosition = currentInput.origin;
            for (Map.Entry<Float,Stop> entry : currentInput.pointsByDistance.entrySet() ) {
                Float stopDistance = entry.getKey(); // Distance from the position to this stop
                // The weight cast below holds, because this branch is only entered when the origin
                // is a ScoredPoint. The early break relies on the entries coming in increasing
                // distance.
                if (isWithinWaypointRange(entry.getValue(), stopDistance, currentPosition)) {
                    clearReached(entry.getValue());
                    clearCrossed(entry.getValue());
                }
                else {
                    // Any next waypoint will be beyond this range
                    if (stopDistance - ((ScoredPoint)currentPosition).weight > 600.0F) break;
                }
            }
            if (isNearLastWaypoint(currentInput.origin)) {
                markCrossed(reachedWaypoint);
            }
        }
        else if (distance <= waypoint.reachRadius ) {
            System.out.println("Reached waypoint handled");
            if (distanceChange != null) {
                distanceChange = null;
                System.out.println("DistanceChangeMethod invalidated upon reaching");
            }
            Stop reached = currentInput.nearest;
            // A waypoint reached again loses any earlier crossed mark.
            clearCrossed(reached);
            // PHEW, Reached is reached at last
            if (!reachedTimes.containsKey(reached) ||  System.currentTimeMillis() - reachedTimes.get(reached) > 10800000L) {
                // A stored reach time is kept for three hours (10,800,000 ms). A repeated reach
                // inside that window keeps the first timestamp.
                reachedTimes.put(reached, System.currentTimeMillis()); // Refreshed at most every three hours
            }
            if (isNearLastWaypoint(currentInput.origin)) {
                // Marking crossed even when its reached, otherwise route will falsely indicate line crossing waypoints.
                markCrossed(reached);
            }
            reachedWaypoint = reached;
        }
        else {
            // Here the position is outside the reach radius but inside the waypoint's
            // distance change circle. The choice between the waypoint and its successor comes
            // from whether the distance shrinks or grows.
            if (distance < waypoint.distanceChangeRadius ) {
                if (distanceChange != null && !distanceChange.waypoint.equals(waypoint)) {
                    // Another waypoint's distance change circle: start over
                    distanceChange = new DistanceChangeMethod(waypoint, route.next(waypoint));
                    System.out.println("Overlapping distance change circles detected");
                    System.out.println("DistanceChangeMethod: Cold Start");
                }
                if (distanceChange == null) {
                    // A warm start takes the reference from the previous input, so this update can
                    // already decide. A cold start leaves the reference null, so the first update
                    // only records it.
                    if (getLastInput() != null) {
                        distanceChange = new DistanceChangeMethod(waypoint, getLastInput().nearestDistance, route.next(waypoint));
                        System.out.println("DistanceChangeMethod: Warm Start");
                    } else {
                        distanceChange = new DistanceChangeMethod(waypoint, route.next(waypoint));
                        System.out.println("DistanceChangeMethod: Cold Start");
                    }
                }
                try {
                    DistanceChangeMethod method = distanceChange;
                    float currentDistance = pointIndex.nearestDistance;
                    if (method.distance == null) {
                        method.distance = currentDistance;
                        throw new com.velvanex.navigation.routing.method.distance.exception.NextWaypointUnknownException(method.waypoint, currentDistance);
                    }
                    // A shrinking distance keeps the waypoint and a growing one moves to its
                    // successor. Equal readings cannot decide.
                    if (method.distance > currentDistance) {
                        waypoint = method.waypoint;
                    } else if (method.distance < currentDistance) {
                        if (method.nextWaypoint == null) throw new com.velvanex.navigation.routing.method.distance.exception.PositionAfterEndException();
                        waypoint = method.nextWaypoint;
                    } else {
                        throw new com.velvanex.navigation.routing.method.distance.exception.NextWaypointUnknownException(method.waypoint, currentDistance);
                    }
                    // Resets are lazy, if the direction is really decreasing, wait to let the next measurement continue
                    if (Math.abs(method.distance - currentDistance) > method.waypoint.distanceChangeRadius * 0.2F) {
                        // The reference moves halfway toward the reading only when the change is
                        // over 20% of distanceChangeRadius. Example: radius 500, reference 400,
                        // reading 250 gives a gap of 150, which is over 100, so the reference
                        // becomes 325.
                        method.distance = method.distance - (method.distance - currentDistance) * 0.5F;
                    }
                } catch (com.velvanex.navigation.routing.method.distance.exception.NextWaypointUnknownException e) {
                    // Internal exceptions become the public ones, carrying state for the nearest
                    // waypoint and the input distance. The stored reference is kept for the next
                    // update.
                    throw new NextWaypointUnknownException(new RouteState(pointIndex.nearest, distance, reachedTimes, crossedTimes));
                } catch (com.velvanex.navigation.routing.method.distance.exception.PositionAfterEndException e) {
                    throw new PositionAfterEndException(new RouteState(pointIndex.nearest, distance, reachedTimes, crossedTimes));
                }
            }
            else {
                // If away after reached, we dont know if distance is yet to increase or decrease
                // So we use full projection method
                if (distanceChange != null) {
                    distanceChange = null;
                    System.out.println("ProjectionMethod: Start");
                }
                // A PositionNotOnRouteException from the locator passes straight to the caller.
                waypoint = routeLocator.findNextWaypoint(pointIndex.origin);
            }
            // The chosen next waypoint has not been reached yet, so any older reach time is
            // dropped.
            clearReached(waypoint);
            if (isNearLastWaypoint(currentInput.origin)) {
                // Marking any potentially passed waypoints crossed
                markCrossed(reachedWaypoint);
            }
            reachedWaypoint = null;
        }
        lastInput = pointIndex;
        // The distance is looked up for the chosen waypoint, which may be the successor rather
        // than the nearest stop.
        return new RouteState(waypoint, pointIndex.distanceByPoint.get(waypoint), reachedTimes, crossedTimes);
    }

    /**
     * False when no waypoint is recorded. Otherwise true when distance plus weight is at most 3500
     * m. Example: 3400 m with weight 150 gives 3550, so false.
     */
    private boolean isNearLastWaypoint(Point location) {
        if (reachedWaypoint != null) {
            float distance = GeoUtils.distanceMeters(location, reachedWaypoint);
            float weight = 0;
            if (location instanceof ScoredPoint) weight = ((ScoredPoint)location).weight;
            if (distance+weight <= 3500.0F) {
                return true;
            }
        }
        return false;
    }

    private void markCrossed(Stop till) {
        // Marks the given waypoint crossed and clears the crossed state of all following waypoints
        System.out.println("Crossed waypoint handled.");
        crossedTimes.put(till, System.currentTimeMillis());
        // Stops before till keep their marks. Only its successors, up to the end of the route, are
        // cleared.
        till = route.next(till);
        while (till != null) {
            crossedTimes.remove(till);
            till = route.next(till);
        }
    }

    // Checks if distance lies between reached radius +- weight
    private static boolean isWithinWaypointRange(Stop waypoint, float distance, Point position) {
        // The band is open below and closed above: (radius - weight, radius + weight]. Example:
        // with radius 50 and weight 10, 40 is out and 60 is in.
        boolean within = false;
        if (position instanceof ScoredPoint) {
            float weight = ((ScoredPoint) position).weight;
            if (distance > waypoint.reachRadius - weight) {
                if (distance <= waypoint.reachRadius +  weight) {
                    within = true;
                }
            }
        }
        return within;
    }

    private PointIndex getLastInput() {
        return lastInput;
    }

    private void clearCrossed(Stop stop) {
        if (crossedTimes.containsKey(stop)) crossedTimes.remove(stop);
    }

    private void clearReached(Stop stop) {
        if (reachedTimes.containsKey(stop)) reachedTimes.remove(stop);
    }
}
