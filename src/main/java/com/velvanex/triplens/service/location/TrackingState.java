package com.velvanex.triplens.service.location;

/**
 * Chosen by TrackingUpdateCache.currentState from which cached fields are non-null.
 */
public enum TrackingState {
	/**
	 * Both the last update and the speed are cached.
	 */
	FRESH,

	/**
	 * The last update is cached, but the speed is missing.
	 */
	FRESH_SANS_SPEED,

	/**
	 * The position is not on the route.
	 */
	POS_NOT_ON_ROUTE,

	/**
	 * Nothing is cached.
	 */
	EMPTY
}
