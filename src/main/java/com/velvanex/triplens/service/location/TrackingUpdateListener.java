package com.velvanex.triplens.service.location;

import com.velvanex.route.exception.OffRouteException;
import com.velvanex.transit.trip.TripUpdate;

/**
 * Gets the cache fields after every set. A null lastUpdate means either off route or empty.
 */
public interface TrackingUpdateListener {
	void onCacheChanged(
		TripUpdate lastUpdate,
		Float speed,
		OffRouteException offRoute);
}
