package com.velvanex.triplens.activity;

/**
 * Key names, used through name(), for trip builder extras and bundle entries.
 */
public enum TripBuilderExtra {

	STATIONS, TRIP, LOADED_TRIP, LOADED_TRIP_STATUS_RECEIVED, CHECKED_ITEM_POSITION, DOUBLE_CHECK_AUTO_ORDER_RESULT;
}
