package com.velvanex.triplens.service.location;

import com.velvanex.route.exception.OffRouteException;
import com.velvanex.trip.Trip;

/**
 * Holds the result of an update and notifies the listener of cache changes.
 * The listener can ignore the callback and use the cache methods
 * later on to fetch data from the cache.
 */
public final class TrackingUpdateCache {
	public Trip lastUpdate;
	public Float speed;
	public OffRouteException offRoute;

	private TrackingUpdateListener listener;

	public TrackingUpdateCache(TrackingUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs the listener on the caller's thread, holding this cache's lock.
	 */
	public final synchronized void publish() {
		if (this.listener != null) {
			this.listener.onCacheChanged(this.lastUpdate, this.speed, this.offRoute);
		}
	}

	/**
	 * Clears offRoute so a fresh update and an off-route error never sit together through these
	 * setters.
	 */
	public final void setFreshUpdate(Trip update, Float speed) {
		this.lastUpdate = update;
		this.speed = speed;
		this.offRoute = null;
		publish();
	}

	/**
	 * Clears the update and speed, making currentState report POS_NOT_ON_ROUTE.
	 */
	public final void setOffRoute(OffRouteException offRoute) {
		lastUpdate = null;
		speed = null;
		this.offRoute = offRoute;
		publish();
	}

	/**
	 * A cached update takes priority over offRoute. The exception is reached only if speed is set
	 * while lastUpdate and offRoute are null, which the setters never produce.
	 */
	public final TrackingState currentState() {
		TrackingState state;
		if (lastUpdate != null) {
			if (speed != null) {
				state = TrackingState.FRESH;
			} else {
				state = TrackingState.FRESH_SANS_SPEED;
			}
		} else if (offRoute != null) {
			state = TrackingState.POS_NOT_ON_ROUTE;
		} else if (lastUpdate == null && speed == null && offRoute == null) {
			state = TrackingState.EMPTY;
		} else {
			throw new RuntimeException("Unknown state for TrackingUpdateCache");
		}
		return state;
	}
}
