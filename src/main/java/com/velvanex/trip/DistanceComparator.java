/*
 * Orders Checkpoint objects by ascending distanceAlongRoute; other argument types fail the cast
 * and null distances throw.
 */
package com.velvanex.trip;

import java.util.Comparator;

final class DistanceComparator implements Comparator {

	@Override
	public int compare(Object c1, Object c2) {
		
		return ((Checkpoint) c1).distanceAlongRoute.compareTo(
				((Checkpoint) c2).distanceAlongRoute);
	}
}
