/*
 * Builds a route from an ordered list of stops. The constructor turns consecutive stops into
 * Segments and consecutive Segments into SegmentPairs, and sums the total length. It writes reach,
 * approach and distance-change radii onto the stops, then derives each segment's near, mid and far
 * radii from those stop radii, so that order must hold. Finally it records each stop's cumulative
 * distance from the first stop, which distanceTo and distanceBetween read.
 */
package com.velvanex.route;

import com.velvanex.model.Coordinate;
import com.velvanex.model.Stop;
import com.velvanex.geo.GeoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Route extends ArrayList<Stop> {

	public float length;
	public List<Segment> segments = new ArrayList<Segment>();
	public List<SegmentPair> segmentPairs = new ArrayList<SegmentPair>();
	/**
	 * Cumulative distance from the first stop, keyed by stop; a stop equal to an earlier one
	 * overwrites that entry with its later distance.
	 */
	public Map<Stop, Float> distances;

	public Route(List<Stop> waypoints) {
		assert waypoints != null;
		assert waypoints.size() >= 2;
		addAll(waypoints);
		Stop previous = null;
		for (Stop waypoint : waypoints) {
			if (previous == null) {
				previous = waypoint;
			} else {
				Segment segment = new Segment(previous, waypoint);
				segments.add(segment);
				previous = waypoint;
			}
		}
		Segment prev = null;
		for (Segment segment : segments) {
			if (prev != null) {
				segmentPairs.add(new SegmentPair(prev, segment));
			}
			length += segment.length;
			prev = segment;
		}
		// Each joint stop gets radii from the shorter of its two segments, e.g. legs of 2000 and
		// 5000 m give width 2000: reach 350 (100 is below the minimum), approach 350, distance
		// change 700.
		for (SegmentPair sp : segmentPairs) {
			float joinCircleRadius = (sp.first.length > sp.second.length) ? sp.second.length
					: sp.first.length;
			assignRadii(sp.first.end, joinCircleRadius);
		}
		// The end stops have one segment each, so its own length is used; with exactly two stops
		// there are no pairs and only these two calls set radii.
		assignRadii(firstSegment().start, firstSegment().length);
		assignRadii(lastSegment().end, lastSegment().length);
		// Each radius is the largest of a share of the segment length and the end stops'
		// distanceChangeRadius (scaled by 1.5 for radiusNear), so it is never smaller than either end
		// circle.
		for (Segment s : segments) {
			// The set's last() is the largest candidate; equal values collapse without changing
			// it. E.g. length 1000 with end radii 700 and 350 gives near 1050, mid 700, far 800.
			TreeSet<Float> sortedSet = new TreeSet<Float>();

			sortedSet.add(0.4f * s.length);
			sortedSet.add(1.5f * s.start.distanceChangeRadius);
			sortedSet.add(1.5f * s.end.distanceChangeRadius);
			float radiusNear = sortedSet.last();
			sortedSet.clear();

			sortedSet.add(0.2f * s.length);
			sortedSet.add(s.start.distanceChangeRadius);
			sortedSet.add(s.end.distanceChangeRadius);
			float radiusMid = sortedSet.last();
			sortedSet.clear();

			sortedSet.add(0.8f * s.length);
			sortedSet.add(s.start.distanceChangeRadius);
			sortedSet.add(s.end.distanceChangeRadius);
			float radiusFar = sortedSet.last();
			
			s.radiusNear = radiusNear;
			s.radiusMid = radiusMid;
			s.radiusFar = radiusFar;
		}
		/* Create Stop Distances */
		distances = new HashMap<Stop, Float>();
		distances.put(first(), 0f);
		float distance = 0f;
		for (final Segment s : segments) {
			distance = distance + s.length;
			distances.put(s.end, distance);
		}
	}

	private static void assignRadii(Stop s, float joinSegmentWidth) {
		s.reachRadius = radiusFor(joinSegmentWidth, 0.05f, 350, 600);
		s.approachRadius = radiusFor(joinSegmentWidth, 0.15f,
				s.reachRadius, 3000);
		s.distanceChangeRadius = radiusFor(joinSegmentWidth, 0.35f,
				s.approachRadius, 7000);
	}

	/**
	 * Clamps length times radiusPercent into [min, max], testing min first; assignRadii passes
	 * each radius as the next minimum, so reach ≤ approach ≤ distance change always holds.
	 */
	private static float radiusFor(float segmentLength, float radiusPercent,
			float min, float max) {
		final float desiredRadius = segmentLength * radiusPercent;
		final float assignedRadius;
		if (desiredRadius <= min) {
			assignedRadius = min;
		} else if (desiredRadius >= max) {
			assignedRadius = max;
		} else {
			assignedRadius = desiredRadius;
		}
		return assignedRadius;
	}

	public final Stop first() {
		return get(0);
	}

	public final Stop last() {
		return get(size() - 1);
	}

	public final Segment firstSegment() {
		return segments.get(0);
	}

	public final Segment lastSegment() {
		return segments.get(segments.size() - 1);
	}

	/**
	 * @return The distance along the route upto specified waypoint
	 */
	public final float distanceTo(Stop waypoint) {
		// A stop not in the map yields null, and unboxing it throws NullPointerException.
		return distances.get(waypoint);
	}

	/**
	 * Distance between two waypoints along the planned route.
	 */
	public final float distanceBetween(Stop start, Stop end) {
		return Math.abs(distanceTo(start) - distanceTo(end));
	}

	/**
	 * @return The waypoint next to specified
	 */
	public final Stop next(Stop stop) {
		// indexOf finds the first equal stop, so a stop listed twice steps from its first
		// position.
		return (last().equals(stop)) ? null : get(indexOf(stop) + 1);
	}

	/**
	 * @return The waypoint before to the specified
	 */
	public final Stop previous(Stop stop) {
		return (first().equals(stop)) ? null : get(indexOf(stop) - 1);
	}

	/**
	 * Distance from the route tolerated for a position heading to the given
	 * waypoint; scaled down where the reach circles of a segment's ends
	 * overlap.
	 */
	public final float distanceAlong(Stop nextWaypoint, Coordinate origin) {
		float routeDistanceAlong = 0;
		// The first stop has no incoming segment, so its plain reach radius is used.
		if (nextWaypoint.equals(this.first())) {
			routeDistanceAlong = nextWaypoint.reachRadius;
		} else {
			Segment segment = null;
			// Takes the first segment whose end is the waypoint.
			for (Segment s : segments) {
				if (s.end.equals(nextWaypoint)) {
					segment = s;
					break;
				}
			}
			// Overlap means the segment is no longer than the two reach radii added together.
			boolean wavesOverlap = segment.length <= (segment.start.reachRadius + segment.end.reachRadius);
			if (wavesOverlap) {
				final float distanceAlongRefSegment = segment
						.projectionAlong(origin);
				// If we have crossed the nearest point
				final boolean hasCrossedNearest = distanceAlongRefSegment < (segment.length / 2);
				if (hasCrossedNearest) {
					System.out.println("Overlapping reached circles detected.");
					float distanceFromRefEnd = GeoUtils.distanceMeters(nextWaypoint, origin);
					// Scales the distance to the waypoint by length / (2 × remaining length); the
					// factor rises from one half at the start to one at the midpoint, e.g. at the
					// start of a 600 m leg, 600 × 600 / 1200 = 300.
					routeDistanceAlong = distanceFromRefEnd * segment.length
							/ ((segment.length - distanceAlongRefSegment) * 2);
				} else {
					routeDistanceAlong = nextWaypoint.reachRadius;
				}
			} else {
				routeDistanceAlong = nextWaypoint.reachRadius;
			}
		}
		return routeDistanceAlong;
	}
}
