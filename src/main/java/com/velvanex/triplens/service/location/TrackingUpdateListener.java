/*
 * Receives the cache's update, speed and off-route error after each change.
 */
package com.velvanex.triplens.service.location;

import com.velvanex.route.exception.OffRouteException;
import com.velvanex.trip.Trip;

public interface TrackingUpdateListener {
	void onCacheChanged(
		Trip lastUpdate,
		Float speed,
		OffRouteException offRoute);
}
