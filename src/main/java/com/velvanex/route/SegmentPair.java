/*
 * Joins two consecutive segments that share a stop and decides which one a point near that joint
 * belongs to. The constructor throws if the segments do not meet.
 */
package com.velvanex.route;

import com.velvanex.model.Point;
import com.velvanex.geo.GeoUtils;

import java.io.Serializable;

public final class SegmentPair implements Serializable {

	public Segment first;
	public Segment second;

	public SegmentPair(Segment first, Segment second) {
		super();
		if (!first.end.equals(second.start)) {
			throw new Error("Segments not connected to each other.");
		}
		this.first = first;
		this.second = second;
	}

	public final boolean containsPoint(Point point) {

		// True only in the wedge past the first segment's end and before the second's start, where
		// neither segment's span covers the point.
		if (first.projectionAlong(point) > first.length
				&& second.projectionAlong(point) < 0) {
			return true;
		}
		return false;
	}

	public final boolean isInFirstSegment(Point point, boolean pickClosest) {
		if (!containsPoint(point)) {
			return false;
		} else {
			// The smaller overshoot wins: 50 m past the first and 80 m before the second picks the
			// first; a tie goes to the second.
			final boolean pickFirst = first.projectionAlong(point)
					- first.length < Math.abs(second.projectionAlong(point));

			if (!pickFirst) {
				return false;
			}
			if(pickClosest) {
				// Also requires the point to lie within the joint stop's distanceChangeRadius.
				final boolean pickFirstByDistance = GeoUtils
						.distanceMeters(point, first.end) <= first.end.distanceChangeRadius;
				return pickFirstByDistance;
			}
			return true;
		}
	}

	public final boolean isInSecondSegment(Point point, boolean pickClosest) {
		if (!containsPoint(point)) {
			return false;
		} else {
			final boolean pickSecond = first.projectionAlong(point)
					- first.length >= Math.abs(second.projectionAlong(point));

			if (!pickSecond) {
				return false;
			}

			if (pickClosest) {
				final boolean pickSecondByDistance = GeoUtils.distanceMeters(
						point, first.end) <= first.end.distanceChangeRadius;
				return pickSecondByDistance;
			}
			return true;
		}
	}
}
