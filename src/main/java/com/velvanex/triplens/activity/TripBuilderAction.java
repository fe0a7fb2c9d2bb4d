/*
 * Intent actions for TripBuilderActivity, passed through name().
 */
package com.velvanex.triplens.activity;

public enum TripBuilderAction {

	ACTION_NEW_TRIP, ACTION_EDIT_TRIP;
}
