/*
 * Lists the tracking states passed to route listeners with each update.
 */
package com.velvanex.triplens.service;

public enum TrackingState {
    TRACKING_PAUSED, LOCATION_DISABLED, WAITING_FOR_LOCATION, POS_NOT_ON_ROUTE,
    TRACKING_ONLINE, TRACKING_ONLINE_SANS_SPEED
}
