/*
 * Orders stops into a route by insertion. buildRoute seeds a two-stop route and insertWaypoints
 * adds the rest one at a time through insertWaypoint. That method builds a Route, asks
 * RouteLocator for the matching segment and puts the stop inside it, before the first stop or
 * after the last. Stops whose insertion makes a long detour are set aside as spikes and retried
 * later. The finished list is reversed if it ends with the old first stop or starts with the old
 * last.
 */
package com.velvanex.route.builder;

import com.velvanex.model.Point;
import com.velvanex.model.Stop;
import com.velvanex.route.Route;
import com.velvanex.route.Segment;
import com.velvanex.routing.locate.RouteLocator;
import com.velvanex.routing.locate.exception.PositionAfterLastSegmentException;
import com.velvanex.routing.locate.exception.PositionBeforeFirstSegmentException;
import com.velvanex.routing.locate.exception.PositionNotOnRouteException;
import com.velvanex.geo.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class RouteBuilder {

	private static List insertWaypoint(List current, Stop waypoint,
			boolean addSpike) throws WaypointSpikeException {
		List newWaypoints = null;
		// With fewer than two stops no Route can be built, so the stop is appended.
		if (current.size() <= 1) {
			newWaypoints = new ArrayList(current);
			newWaypoints.add(waypoint);
		} else {
			// Generate route with current waypoints
			Route route = new Route(current);
			// Add new waypoint to route if possible
			RouteLocator routeLocator = new RouteLocator(route);
			Segment match;
			try {
				match = routeLocator.findSegment(new Point(waypoint.getLatitude(),
						waypoint.getLongitude()), false);
				newWaypoints = new ArrayList(current);
				final float diffStart = GeoUtils.distanceMeters(match.start,
						waypoint);
				final float diffEnd = GeoUtils.distanceMeters(match.end,
						waypoint);

				// A detour longer than 1.5 times the segment counts as a possible spike, e.g. a
				// 1000 m segment with the stop 900 and 700 m from its ends gives 1600 > 1500.
				if ((1.5f * match.length) < (diffStart + diffEnd)) {
					// There is a possiblity the new waypoint is outside route
					// Distance from the last waypoint
					final float diffLast = GeoUtils.distanceMeters(
							route.last(), waypoint);
					// Distance from the first waypoint
					final float diffFirst = GeoUtils.distanceMeters(
							route.first(), waypoint);
					final float distanceBefore = route.distanceTo(match.start);
					final float distancePost = route.length
							- route.distanceTo(match.end);
					// Route length if the matched segment is replaced by the two legs through the
					// new stop.
					final float distanceRouteIfInserted = distancePost
							+ (diffEnd + (diffStart + distanceBefore));
					if (addSpike) {
						// Insert where the resulting route is shortest:
						// before the first, after the last or inside the segment
						TreeMap<Float, Integer> posistions = new TreeMap<Float, Integer>();
						// Keys are candidate route lengths, so firstKey is the shortest; null
						// marks appending, and equal lengths keep the last put.
						posistions.put(diffFirst + route.length, 0);
						posistions.put(diffLast + route.length, null);
						posistions.put(distanceRouteIfInserted,
								route.indexOf(match.end));
						Integer insertAt = posistions.get(posistions.firstKey());
						// Now we add the new waypoint
						if (insertAt == null) {
							newWaypoints.add(waypoint);
						} else {
							newWaypoints.add(insertAt.intValue(), waypoint);
						}
					} else {
						throw new WaypointSpikeException(waypoint,
								distanceRouteIfInserted);
					}
				} else {
					// Inserting at the end stop's index places the new stop between the segment's
					// start and end.
					newWaypoints.add(newWaypoints.indexOf(match.end), waypoint);
				}
			} catch (PositionNotOnRouteException e) {
				throw new RuntimeException(e);
			} catch (PositionBeforeFirstSegmentException e) {
				final float diffFirst = GeoUtils.distanceMeters(
						route.first(), waypoint);
				// Prepending is refused only when the stop is more than 1.5 route lengths from the
				// first stop and spikes are not allowed.
				if (diffFirst > (1.5f * route.length) && !addSpike) {
					throw new WaypointSpikeException(waypoint, diffFirst
							+ route.length);
				} else {
					newWaypoints = new ArrayList();
					newWaypoints.add(waypoint);
					newWaypoints.addAll(current);
				}
			} catch (PositionAfterLastSegmentException e) {
				final float diffLast = GeoUtils.distanceMeters(
						route.last(), waypoint);
				if (diffLast > (1.5f * route.length) && !addSpike) {
					throw new WaypointSpikeException(waypoint, diffLast
							+ route.length);
				} else {
					newWaypoints = new ArrayList(current);
					newWaypoints.add(waypoint);
				}
			}
		}
		return newWaypoints;
	}

	private static List insertWaypoints(List current, List newList) {
		// Sorted by resulting route length, so spikes are retried shortest first; spikes with
		// equal lengths keep only the last one.
		TreeMap<Float, Stop> spikeRoutes = new TreeMap();
		List fixedRoute = new ArrayList(current);
		// Add new Waypoints one by one
		for (Stop waypoint : (List<Stop>) newList) {
			try {
				fixedRoute = insertWaypoint(fixedRoute, waypoint, false);
			} catch (WaypointSpikeException e) {
				System.out.println(e.getMessage());
				spikeRoutes.put(e.distance, e.waypoint);
			}
		}
		List spikeWaypoints = new ArrayList(spikeRoutes.values());
		// List equality needs the same stops in the same order, so this runs only when every stop
		// spiked in distance order. Otherwise the spikes are fed back in, and an empty spike list
		// ends the recursion on the next call.
		if (newList.equals(spikeWaypoints)) {
			// Add spiked ones, shortest resulting route first
			System.out.println("Adding spiking waypoints to route");
			for (Stop w : (List<Stop>) spikeWaypoints) {
				try {
					fixedRoute = insertWaypoint(fixedRoute, w, true);
				} catch (WaypointSpikeException e) {
					e.printStackTrace();
				}
			}
		} else {
			System.out.println("Recursively calling addWaypointsToRoute");
			fixedRoute = insertWaypoints(fixedRoute, spikeWaypoints);
		}
		final Stop oldFirst = (Stop) current.get(0);
		final Stop oldLast = (Stop) current.get(current.size() - 1);
		// Check If its going from wrong end
		if (fixedRoute.get(fixedRoute.size() - 1).equals(oldFirst)) {
			Collections.reverse(fixedRoute);
		} else if (fixedRoute.get(0).equals(oldLast)) {
			Collections.reverse(fixedRoute);
		}

		return fixedRoute;
	}

	public static List buildRoute(List stops) {
		List newRoute = null;
		// Two or fewer stops are returned as given, in a new list.
		if (stops.size() <= 2) {
			newRoute = new ArrayList(stops);
		} else {
			final Stop firstStop = (Stop) stops.get(0);
			final Stop secondStop = (Stop) stops.get(1);
			final Stop lastStop = (Stop) stops.get(stops.size() - 1);
			final float firstToSecond = GeoUtils.distanceMeters(firstStop, secondStop);
			final float firstToLast = GeoUtils.distanceMeters(firstStop, lastStop);
			List initialRoute = new ArrayList();
			initialRoute.add(stops.get(0));
			List waypointsRemaining;
			// The seed pairs the first stop with the second, or with the last when the last is
			// closer; ties go to the second. The remaining stops are a subList view of the input.
			if (firstToSecond <= firstToLast) {
				initialRoute.add(secondStop);
				waypointsRemaining = stops.subList(2, stops.size());
			} else {
				initialRoute.add(lastStop);
				waypointsRemaining = stops.subList(1, stops.size() - 1);
			}
			newRoute = insertWaypoints(initialRoute, waypointsRemaining);
		}
		return newRoute;
	}
}
