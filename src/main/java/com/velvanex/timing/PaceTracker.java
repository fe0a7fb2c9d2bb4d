/*
 * Turns each position fix into a Trip that gives a checkpoint state and a remaining distance for
 * every stop on a fixed route. The constructor builds a Route, a RouteTracker and a
 * DistanceCalculator over the same stops. update passes a PointIndex to the tracker and builds the
 * trip from the RouteState it returns. If the tracker throws, update instead builds a MAKESHIFT
 * trip (next waypoint unknown), an all-CROSSED trip (past the end) or an OffRouteException. Each
 * case splits on whether the input is a weighted ScoredPoint or a plain Point; the last trip built
 * is kept in the trip field, which rawTrip and markStart read.
 */
package com.velvanex.timing;

import com.velvanex.route.Route;
import com.velvanex.route.Segment;
import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.Trip;
import com.velvanex.trip.TripMode;
import com.velvanex.trip.distance.DistanceCalculator;
import com.velvanex.model.CheckpointState;
import com.velvanex.model.Point;
import com.velvanex.model.PointIndex;
import com.velvanex.model.ScoredPoint;
import com.velvanex.model.Stop;
import com.velvanex.route.exception.NextWaypointUnknownException;
import com.velvanex.route.exception.OffRouteException;
import com.velvanex.route.exception.PositionAfterEndException;
import com.velvanex.route.state.RouteState;
import com.velvanex.routing.RouteTracker;
import com.velvanex.routing.locate.exception.PositionNotOnRouteException;
import com.velvanex.geo.GeoUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PaceTracker {
    /**
     * Maps the route's first stop to 0 and each segment's end stop to the running sum of segment
     * lengths; with segment lengths 100 and 250 the three stops map to 0, 100 and 350.
     */
    private Map cumulativeDistances;
    private Route route;
    private Trip trip;
    private RouteTracker routeTracker;
    /**
     * Previous input to update, kept only to notice a switch between ScoredPoint and plain Point
     * input.
     */
    private Point lastInput;
    private DistanceCalculator distanceCalculator;

    /**
     * Wires the route, tracker and calculator to one Route built from stops, then fills
     * cumulativeDistances in segment order.
     */
    public PaceTracker(List stops) {
        super();
        this.route = new Route(stops);
        this.routeTracker = new RouteTracker(this.route);
        this.cumulativeDistances = new HashMap();
        this.distanceCalculator = new DistanceCalculator(this.route);
        // Seeds the start at 0 so the first stop has an entry even though no segment ends there.
        this.cumulativeDistances.put(this.route.first(), 0.0F);

        float cumLength = 0.0F;
        for (Segment segment : this.route.segments) {
            cumLength += segment.length;
            this.cumulativeDistances.put(segment.end, Float.valueOf(cumLength));
        }
    }

    /**
     * Resumes tracking from an earlier trip: only non-null reached and crossed times are copied,
     * keyed by stop, and a later checkpoint for the same stop overwrites an earlier one.
     */
    public PaceTracker(List stops, Trip startTrip) {
        this(stops);
        Map reachedTimes = new HashMap();
        Map crossedTimes = new HashMap();
        for (Checkpoint checkpoint : startTrip.checkpoints) {
            if (checkpoint.reachedTime != null) {
                reachedTimes.put(checkpoint.stop, checkpoint.reachedTime);
            }
            if (checkpoint.crossedTime != null) {
                crossedTimes.put(checkpoint.stop, checkpoint.crossedTime);
            }
        }
        // These overwrite the maps the tracker was given in this(stops), so the tracker resumes
        // from startTrip's timestamps.
        routeTracker.reachedTimes = reachedTimes;
        routeTracker.crossedTimes = crossedTimes;
        // Storing startTrip means rawTrip returns it instead of building a RAW trip.
        trip = startTrip;
    }

    /**
     * Builds a tracker with no position fed in, so the result is a RAW trip with only route
     * distances.
     */
    public static Trip compute(List stops) {
        return new PaceTracker(stops).rawTrip();
    }

    /**
     * Each call rebuilds the whole trip from scratch, with one checkpoint per stop in route order.
     * The tracker keeps its reached and crossed times between calls. Three of the tracker's
     * exceptions are handled here, and each still ends by storing and returning a trip; off-route
     * input is the only case that throws.
     */
    public final Trip update(Point input) throws OffRouteException {
        if (this.lastInput != null) {
            // A change of input kind in either direction, scored to plain or plain to scored,
            // clears the tracker's per-fix state before this input is processed.
            if (this.lastInput instanceof ScoredPoint && !(input instanceof ScoredPoint)) {
                System.out.println("Cooldown");
                reset();
            } else if (!(this.lastInput instanceof ScoredPoint) && input instanceof ScoredPoint) {
                System.out.println("Cooldown");
                reset();
            }
        }
        this.lastInput = input;

        PointIndex pi = new PointIndex(input, this.route);
        Trip trip;
        try {
            // May throw PositionNotOnRouteException, NextWaypointUnknownException or
            // PositionAfterEndException, which select the catch branches below.
            RouteState routeState = this.routeTracker.update(pi);

            DistanceCalculator dc = this.distanceCalculator;
            Point p = pi.origin;

            if (p instanceof ScoredPoint) {
                ScoredPoint originPoint = (ScoredPoint) p;

                Map distanceByPoint = pi.distanceByPoint;
                Stop nearest = routeState.nearest;
                Map reachedTimes = routeState.reachedTimes;
                Map crossedTimes = routeState.crossedTimes;
                // In the scored case the point's weight acts as a distance tolerance, and the
                // per-stop distances come from the PointIndex instead of GeoUtils.
                float distance = originPoint.weight;

                trip = new Trip(TripMode.STANDARD);
                // Null when nearest is the first stop; lastDist is then null too, and the totals
                // below fall back to the full route length.
                Stop lastPassed = dc.route.previous(nearest);
                Float lastDist = lastPassed != null ? (Float) distanceByPoint.get(lastPassed) : null;
                Checkpoint lastCp = null;
                Checkpoint firstNearby = null;
                // Only when nearest is itself within the weighted nearness test can other stops be
                // marked POTENTIALLY_REACHED in this loop.
                boolean atNearest = DistanceCalculator.isNear(nearest, ((Float) distanceByPoint.get(nearest)).floatValue(), distance);
                // Iterating from the route start means lastCp stays null until nearest or a nearby
                // stop is met, which is what makes earlier stops CROSSED.
                for (Iterator i = dc.route.iterator(); i.hasNext(); ) {

                    Stop waypoint = (Stop) i.next();
                    float dist = ((Float) distanceByPoint.get(waypoint)).floatValue();
                    if (atNearest && DistanceCalculator.isNear(waypoint, dist, distance)) {
                        lastCp = trip.addCheckpoint(waypoint, CheckpointState.POTENTIALLY_REACHED, null, null, Float.valueOf(dc.remainingDistance(waypoint, originPoint, dist)), Float.valueOf(distance));
                        if (firstNearby == null) {
                            firstNearby = lastCp;
                        }
                    } else if (waypoint.equals(nearest)) {
                        // The weight shrinks both radii. With reachRadius 50,
                        // approachRadius 200 and weight 10, the stop is REACHED within 40,
                        // APPROACHING from 40 up to 190, and NEXT beyond that.
                        if (dist <= waypoint.reachRadius - distance) {
                            Long reachedTime = (Long) reachedTimes.get(waypoint);
                            lastCp = trip.addCheckpoint(waypoint, CheckpointState.REACHED, reachedTime, null, null);
                        } else if (dist > waypoint.reachRadius - distance && dist <= waypoint.approachRadius - distance) {
                            lastCp = trip.addCheckpoint(waypoint, CheckpointState.APPROACHING, null, null, Float.valueOf(dc.remainingDistance(waypoint, originPoint, dist)), Float.valueOf(distance));
                        } else {
                            lastCp = trip.addCheckpoint(waypoint, CheckpointState.NEXT, null, null, Float.valueOf(dc.remainingDistance(waypoint, originPoint, dist)), Float.valueOf(distance));
                        }
                    } else if (lastCp == null) {
                        // Stops before nearest are CROSSED. The stop just before nearest measures
                        // from the position itself, and earlier stops are measured through
                        // lastPassed and its distance.
                        float remainingDist;
                        if (waypoint.equals(lastPassed)) {
                            remainingDist = dc.remainingDistance(lastPassed, originPoint, lastDist.floatValue());
                        } else {
                            remainingDist = dc.remainingDistanceBetween(lastDist.floatValue(), lastPassed, waypoint);
                        }
                        Long reachedTime = (Long) reachedTimes.get(waypoint);
                        Long crossedTime = (Long) crossedTimes.get(waypoint);
                        trip.addCheckpoint(waypoint, CheckpointState.CROSSED, reachedTime, crossedTime, Float.valueOf(remainingDist), Float.valueOf(distance));
                    } else if (lastCp.state != CheckpointState.REACHED) {
                        // After a checkpoint that is not REACHED, the distance is measured from
                        // that checkpoint's stop, from nearest on to the waypoint.
                        float remainingDist = dc.remainingDistanceBetween(((Float) distanceByPoint.get(lastCp.stop)).floatValue(), nearest, waypoint);

                        trip.addCheckpoint(waypoint, CheckpointState.UPCOMING, null, null, Float.valueOf(remainingDist), Float.valueOf(distance));
                    } else {
                        // After a REACHED checkpoint, later stops are measured through the stop
                        // after it, using that stop's distance from the position.
                        Stop next = dc.route.next(lastCp.stop);
                        float nextDist = ((Float) distanceByPoint.get(next)).floatValue();
                        float remainingDist;
                        if (waypoint.equals(next)) {
                            remainingDist = dc.remainingDistance(next, originPoint, nextDist);
                        } else {
                            remainingDist = dc.remainingDistanceBetween(nextDist, next, waypoint);
                        }
                        trip.addCheckpoint(waypoint, CheckpointState.UPCOMING, null, null, Float.valueOf(remainingDist), Float.valueOf(distance));
                    }


                    // Travelled and total distance are set once, when the loop reaches nearest, in
                    // the same pass as the checkpoints.
                    if (waypoint.equals(nearest)) {
                        float distanceTravelled;
                        float totalDistance;
                        // Example: distanceTo(lastPassed) 500 and lastDist 30 give travelled 530;
                        // with dist 20 and distanceBetween(last, nearest) 1000, total is 1550. If
                        // nearest is the last stop, total is just 550.
                        if (lastDist != null) {
                            distanceTravelled = dc.route.distanceTo(lastPassed);
                            distanceTravelled += lastDist.floatValue();
                            if (dc.route.next(nearest) != null) {
                                totalDistance = distanceTravelled + dist + dc.route.distanceBetween(dc.route.last(), nearest);
                            } else {
                                totalDistance = distanceTravelled + dist;
                            }
                        } else {
                            distanceTravelled = 0.0F;
                            totalDistance = dc.route.length;
                        }
                        trip.distanceTravelled = distanceTravelled;
                        trip.totalDistance = totalDistance;
                    }
                }
            } else {
                Stop nearest = routeState.nearest;
                // Plain points use the straight-line distance in metres to nearest, with no weight
                // applied to the radii.
                float distance = GeoUtils.distanceMeters(p, nearest);
                Map reachedTimes = routeState.reachedTimes;
                Map crossedTimes = routeState.crossedTimes;


                trip = new Trip(TripMode.STANDARD);

                Stop lastPassed = dc.route.previous(nearest);
                Float lastDist = lastPassed != null ? Float.valueOf(GeoUtils.distanceMeters(p, lastPassed)) : null;
                Checkpoint lastCp = null;
                for (Iterator i = dc.route.iterator(); i.hasNext(); ) {

                    Stop waypoint = (Stop) i.next();
                    if (waypoint.equals(nearest)) {
                        // With reachRadius 50 and approachRadius 200, a distance of 120 gives
                        // APPROACHING and 250 gives NEXT.
                        if (distance <= nearest.reachRadius) {
                            Long reachedTime = (Long) reachedTimes.get(waypoint);
                            // A REACHED checkpoint carries its recorded reach time but no
                            // remaining distance.
                            lastCp = trip.addCheckpoint(waypoint, CheckpointState.REACHED, reachedTime, null, null, null);
                        } else if (distance > nearest.reachRadius && distance <= nearest.approachRadius) {
                            lastCp = trip.addCheckpoint(waypoint, CheckpointState.APPROACHING, null, null, Float.valueOf(dc.remainingDistance(nearest, p, distance)));
                        } else {
                            lastCp = trip.addCheckpoint(waypoint, CheckpointState.NEXT, null, null, Float.valueOf(dc.remainingDistance(nearest, p, distance)));
                        }

                        // Same totals as the scored branch, using the straight-line distances; the
                        // first stop as nearest gives travelled 0 and the route length as total.
                        if (lastDist != null) {
                            float distanceTravelled = dc.route.distanceTo(lastPassed);
                            distanceTravelled += lastDist.floatValue();
                            float totalDistance;
                            if (dc.route.next(nearest) != null) {
                                totalDistance = distanceTravelled + distance + dc.route.distanceBetween(dc.route.last(), nearest);
                            } else {
                                totalDistance = distanceTravelled + distance;
                            }
                            trip.distanceTravelled = distanceTravelled;
                            trip.totalDistance = totalDistance;
                        } else {
                            trip.distanceTravelled = 0.0F;
                            trip.totalDistance = dc.route.length;
                        }
                    } else if (lastCp != null) {
                        // lastCp is set only once nearest has been handled, so these are stops
                        // after nearest; that means nearest is not the last stop and next(nearest)
                        // exists.
                        if (lastCp.state == CheckpointState.REACHED) {
                            Stop next = dc.route.next(nearest);
                            float nextDist = GeoUtils.distanceMeters(p, next);
                            float remainingDist;
                            if (waypoint.equals(next)) {
                                remainingDist = dc.remainingDistance(next, p, nextDist);
                            } else {
                                remainingDist = dc.remainingDistanceBetween(nextDist, next, waypoint);
                            }
                            trip.addCheckpoint(waypoint, CheckpointState.UPCOMING, null, null, Float.valueOf(remainingDist));
                        } else {
                            // If nearest was not reached, the remaining distance for later stops
                            // runs from the current distance to nearest, onward through nearest.
                            float remainingDist = dc.remainingDistanceBetween(distance, nearest, waypoint);
                            trip.addCheckpoint(waypoint, CheckpointState.UPCOMING, null, null, Float.valueOf(remainingDist));
                        }
                    } else {
                        // Stops met before nearest are CROSSED and keep whatever reach and cross
                        // times the tracker recorded for them.
                        float remainingDist;
                        if (waypoint.equals(lastPassed)) {
                            remainingDist = dc.remainingDistance(lastPassed, p, lastDist.floatValue());
                        } else {
                            remainingDist = dc.remainingDistanceBetween(lastDist.floatValue(), lastPassed, waypoint);
                        }
                        Long reachedTime = (Long) reachedTimes.get(waypoint);
                        Long crossedTime = (Long) crossedTimes.get(waypoint);
                        trip.addCheckpoint(waypoint, CheckpointState.CROSSED, reachedTime, crossedTime, Float.valueOf(remainingDist));
                    }
                }
            }
            // Stored so that rawTrip and markStart see the latest trip.
            this.trip = trip;

        } catch (PositionNotOnRouteException notOnRoute) {
            // this.trip is left untouched, so the exception carries the last trip built, or a RAW
            // one if none exists yet.
            throw new OffRouteException(pi, rawTrip());
        } catch (NextWaypointUnknownException unknown) {
            // The RouteState comes from the exception, and the trip is marked MAKESHIFT.
            DistanceCalculator dc = this.distanceCalculator;
            RouteState routeState = unknown.route;
            Point p = pi.origin;
            if (p instanceof ScoredPoint) {
                ScoredPoint sp = (ScoredPoint) p;
                Map distanceByPoint = pi.distanceByPoint;
                Stop nearest = routeState.nearest;
                Map reachedTimes = routeState.reachedTimes;
                Map crossedTimes = routeState.crossedTimes;
                float distance = sp.weight;

                trip = new Trip(TripMode.MAKESHIFT);

                Stop lastPassed = dc.route.previous(nearest);
                Float lastDist = lastPassed != null ? (Float) distanceByPoint.get(lastPassed) : null;
                Checkpoint lastCp = null;
                Checkpoint firstNearby = null;

                for (Iterator i = dc.route.iterator(); i.hasNext(); ) {

                    Stop waypoint = (Stop) i.next();
                    float dist = ((Float) distanceByPoint.get(waypoint)).floatValue();
                    // This branch has no atNearest gate, so every stop that passes the weighted
                    // nearness test becomes POTENTIALLY_REACHED.
                    if (DistanceCalculator.isNear(waypoint, dist, distance)) {
                        lastCp = trip.addCheckpoint(waypoint, CheckpointState.POTENTIALLY_REACHED, null, null, Float.valueOf(dc.remainingDistance(waypoint, sp, dist)), Float.valueOf(distance));
                        if (firstNearby == null) {
                            firstNearby = lastCp;
                        }
                    } else if (waypoint.equals(nearest)) {
                        // Nearest is NEARBY here rather than REACHED, APPROACHING or NEXT, because
                        // the tracker could not decide which stop comes next.
                        lastCp = trip.addCheckpoint(waypoint, CheckpointState.NEARBY, null, null, Float.valueOf(dc.remainingDistance(waypoint, sp, dist)), Float.valueOf(distance));
                    } else if (lastCp == null) {
                        float remainingDist;
                        if (waypoint.equals(lastPassed)) {
                            remainingDist = dc.remainingDistance(lastPassed, sp, lastDist.floatValue());
                        } else {
                            remainingDist = dc.remainingDistanceBetween(lastDist.floatValue(), lastPassed, waypoint);
                        }
                        Long reachedTime = (Long) reachedTimes.get(waypoint);
                        Long crossedTime = (Long) crossedTimes.get(waypoint);
                        trip.addCheckpoint(waypoint, CheckpointState.CROSSED, reachedTime, crossedTime, Float.valueOf(remainingDist), Float.valueOf(distance));

                    } else {
                        // Stops after any checkpoint are UPCOMING and are measured through the
                        // stop after the last checkpoint.
                        Stop next = dc.route.next(lastCp.stop);
                        float nextDist = ((Float) distanceByPoint.get(next)).floatValue();
                        float remainingDist;
                        if (waypoint.equals(next)) {
                            remainingDist = dc.remainingDistance(next, sp, nextDist);
                        } else {
                            remainingDist = dc.remainingDistanceBetween(nextDist, next, waypoint);
                        }

                        trip.addCheckpoint(waypoint, CheckpointState.UPCOMING, null, null, Float.valueOf(remainingDist), Float.valueOf(distance));
                    }

                    // Travelled is the route distance up to nearest, not up to the position, and
                    // total is the whole route length.
                    if (waypoint.equals(nearest)) {
                        trip.distanceTravelled = dc.route.distanceTo(nearest);
                        trip.totalDistance = dc.route.length;
                    }
                }
            } else {

                Stop nearest = routeState.nearest;
                // The distance comes from the tracker's state instead of GeoUtils.
                float distance = routeState.distance;
                Map reachedTimes = routeState.reachedTimes;
                Map crossedTimes = routeState.crossedTimes;

                trip = new Trip(TripMode.MAKESHIFT);

                Stop lastPassed = dc.route.previous(nearest);
                Float lastDist = null;
                if (lastPassed != null) {
                    lastDist = Float.valueOf(GeoUtils.distanceMeters(p, lastPassed));
                }

                Stop nextWaypoint = dc.route.next(nearest);
                Float nextWaypointDist = null;
                if (nextWaypoint != null) {
                    nextWaypointDist = Float.valueOf(GeoUtils.distanceMeters(p, nextWaypoint));
                }
                // Becomes true at nearest, so every later stop is UPCOMING and every earlier one
                // is CROSSED.
                boolean atEnd = false;
                for (Iterator i = dc.route.iterator(); i.hasNext(); ) {

                    Stop waypoint = (Stop) i.next();


                    if (waypoint.equals(nearest)) {
                        atEnd = true;
                        // Remaining distance is the tracker's distance minus how far the position
                        // lies along the route from nearest.
                        float remainingDist = distance - dc.route.distanceAlong(nearest, p);
                        trip.addCheckpoint(waypoint, CheckpointState.NEARBY, null, null, Float.valueOf(remainingDist));

                        trip.distanceTravelled = dc.route.distanceTo(nearest);
                        trip.totalDistance = dc.route.length;

                    } else if (atEnd) {

                        float remainingDist;
                        // Reaching here means a stop follows nearest, so nextWaypoint and
                        // nextWaypointDist are non-null.
                        if (waypoint.equals(nextWaypoint)) {
                            remainingDist = dc.remainingDistance(nextWaypoint, p, nextWaypointDist.floatValue());
                        } else {
                            remainingDist = dc.remainingDistanceBetween(nextWaypointDist.floatValue(), nextWaypoint, waypoint);
                        }

                        trip.addCheckpoint(waypoint, CheckpointState.UPCOMING, null, null, Float.valueOf(remainingDist));
                    } else {
                        float remainingDist;
                        if (waypoint.equals(lastPassed)) {
                            remainingDist = dc.remainingDistance(lastPassed, p, lastDist.floatValue());
                        } else {
                            remainingDist = dc.remainingDistanceBetween(lastDist.floatValue(), lastPassed, waypoint);
                        }

                        Long reachedTime = (Long) reachedTimes.get(waypoint);
                        Long crossedTime = (Long) crossedTimes.get(waypoint);
                        trip.addCheckpoint(waypoint, CheckpointState.CROSSED, reachedTime, crossedTime, Float.valueOf(remainingDist));
                    }
                }
            }
            this.trip = trip;
        } catch (PositionAfterEndException afterEnd) {
            // Past the end, every stop is CROSSED, and remaining distances are measured back
            // through the last stop.
            DistanceCalculator dc = this.distanceCalculator;
            RouteState routeState = afterEnd.route;
            Point p = pi.origin;
            if (p instanceof ScoredPoint) {
                ScoredPoint sp = (ScoredPoint) p;

                Map reachedTimes = routeState.reachedTimes;
                Map crossedTimes = routeState.crossedTimes;
                trip = new Trip(TripMode.STANDARD);
                Stop lastWaypoint = dc.route.last();
                // Uses the indexed distance from the position to the last stop; the same value is
                // used for every waypoint in the loop.
                float distance = ((Float) pi.distanceByPoint.get(lastWaypoint)).floatValue();
                for (Iterator i = dc.route.iterator(); i.hasNext(); ) {
                    float remainingDist;
                    Stop waypoint = (Stop) i.next();
                    if (waypoint.equals(lastWaypoint)) {
                        remainingDist = dc.remainingDistance(lastWaypoint, sp, distance);
                    } else {
                        remainingDist = dc.remainingDistanceBetween(distance, lastWaypoint, waypoint);
                    }

                    Long reachedTime = (Long) reachedTimes.get(waypoint);
                    Long crossedTime = (Long) crossedTimes.get(waypoint);
                    // The point's weight is attached to every checkpoint, as in the other scored
                    // branches.
                    trip.addCheckpoint(waypoint, CheckpointState.CROSSED, reachedTime, crossedTime, Float.valueOf(remainingDist), Float.valueOf(sp.weight));
                }
            } else {
                trip = new Trip(TripMode.STANDARD);
                Stop lastWaypoint = dc.route.last();

                // Plain points use the straight-line distance in metres to the last stop.
                float distance = GeoUtils.distanceMeters(p, lastWaypoint);
                Map reachedTimes = routeState.reachedTimes;
                Map crossedTimes = routeState.crossedTimes;
                for (Iterator i = dc.route.iterator(); i.hasNext(); ) {
                    float remainingDist;
                    Stop waypoint = (Stop) i.next();
                    if (waypoint.equals(lastWaypoint)) {
                        remainingDist = dc.remainingDistance(lastWaypoint, p, distance);
                    } else {
                        remainingDist = dc.remainingDistanceBetween(distance, lastWaypoint, waypoint);
                    }

                    Long reachedTime = (Long) reachedTimes.get(waypoint);
                    Long crossedTime = (Long) crossedTimes.get(waypoint);
                    trip.addCheckpoint(waypoint, CheckpointState.CROSSED, reachedTime, crossedTime, Float.valueOf(remainingDist));
                }
            }
            this.trip = trip;
        }

        return trip;
    }

    /**
     * Builds a RAW trip only when none is stored; otherwise it returns whatever update or the
     * resuming constructor stored last, whatever its mode.
     */
    public final Trip rawTrip() {
        if (this.trip == null) {
            DistanceCalculator dc = this.distanceCalculator;
            Trip trip = new Trip(TripMode.RAW);
            for (Iterator i = dc.route.iterator(); i.hasNext(); ) {
                Stop waypoint = (Stop) i.next();

                // Each stop's distance uses its previous stop and its route distance from the
                // start; no position or timestamps are involved.
                float remainingDist = dc.remainingDistance(waypoint, dc.route.previous(waypoint), dc.route.distanceTo(waypoint));
                trip.addCheckpoint(waypoint, CheckpointState.RAW, null, null, Float.valueOf(remainingDist));
            }
            this.trip = trip;
        }
        return this.trip;
    }

    /**
     * Overwrites startTime with the current time only for a STANDARD or MAKESHIFT trip that
     * already has a non-null startTime; RAW trips and trips without a start time are left as they
     * are.
     */
    public final void markStart() {
        if (this.trip != null && this.trip.startTime != null) {
            if (this.trip.mode == TripMode.STANDARD || this.trip.mode == TripMode.MAKESHIFT) {
                this.trip.startTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Clears the tracker's per-fix fields and this tracker's lastInput. The reachedTimes and
     * crossedTimes maps are not touched, so recorded timestamps survive a reset.
     */
    public final void reset() {
        this.routeTracker.distanceChange = null;
        this.routeTracker.lastInput = null;
        this.routeTracker.reachedWaypoint = null;
        this.lastInput = null;
    }
}//class PaceTracker
