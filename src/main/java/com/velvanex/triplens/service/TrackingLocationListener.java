/*
 * Receives every change of the service's tracking cache. According to the cache's current state,
 * it forwards the matching route event to the attached RouteStateListener, if any, and refreshes
 * the notification with the same trip. The method is synchronized, so calls on one listener do not
 * overlap.
 */
package com.velvanex.triplens.service;

import com.velvanex.route.exception.OffRouteException;
import com.velvanex.trip.Trip;
import com.velvanex.triplens.service.location.TrackingUpdateListener;

final class TrackingLocationListener implements TrackingUpdateListener {
	private final TrackingService service;

	TrackingLocationListener(TrackingService trackingService) {
		service = trackingService;
	}

	@Override
	public final synchronized void onCacheChanged(Trip progress, Float speed, OffRouteException exception) {
		TrackingState status = service.getStatus();
		switch (service.locationModel.currentState()) {
		case FRESH:
			if (service.tracker != null) {
				service.tracker.onRouteMatchedWithSpeed(progress, speed, status);
			}
			service.notificationHelper.updateNotification(progress, status, service.tracker != null);
			break;
		case FRESH_SANS_SPEED:
			// Without speed, onRouteMatched is used when GPS and network are both active or when
			// the network is inactive. Only network active with GPS inactive falls through to
			// onRouteMatchedWithSpeed with a null speed.
			if (service.scheduler.networkActive) {
				if (service.scheduler.gpsActive) {
					if (service.tracker != null) {
						service.tracker.onRouteMatched(progress, status);
					}
					service.notificationHelper.updateNotification(progress, status, service.tracker != null);
					break;
				}
			} else {
				if (service.tracker != null) {
					service.tracker.onRouteMatched(progress, status);
				}
				service.notificationHelper.updateNotification(progress, status, service.tracker != null);
				break;
			}
			if (service.tracker != null) {
				service.tracker.onRouteMatchedWithSpeed(progress, null, status);
			}
			service.notificationHelper.updateNotification(progress, status, service.tracker != null);
			break;
		case POS_NOT_ON_ROUTE:
			if (service.tracker != null) {
				// In this state the route comes from the exception, so the exception must not be
				// null.
				service.tracker.onRouteLost(exception.route, status);
			}
			service.notificationHelper.updateNotification(exception.route, status, service.tracker != null);
			break;
		case EMPTY:
			if (service.tracker != null) {
				// With an empty cache, the progress argument is ignored and the pace tracker's raw
				// trip is sent instead.
				service.tracker.onRouteUpdated(service.tripSummary.rawTrip(), status);
			}
			service.notificationHelper.updateNotification(service.tripSummary.rawTrip(), status, service.tracker != null);
		}
	}
}
