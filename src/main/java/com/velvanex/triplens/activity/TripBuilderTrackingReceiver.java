package com.velvanex.triplens.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velvanex.triplens.dialog.AnotherTripBeingTrackedDialog;
import com.velvanex.triplens.transfer.Trip;

/**
 * Keeps TripBuilderActivity's trackingTrip in step with tracking-status broadcasts and invalidates
 * its options menu after each one. A trip counts as tracked only when it is loaded and either
 * completed or not paused. On completion trackingTrip is cleared and, if
 * AnotherTripBeingTrackedDialog is showing, a toast names the finished trip.
 */
final class TripBuilderTrackingReceiver extends BroadcastReceiver {

	TripBuilderTrackingReceiver(TripBuilderActivity tripBuilderActivity) {
		this.tripBuilderActivity = tripBuilderActivity;
	}

	final TripBuilderActivity tripBuilderActivity;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean tripLoaded = intent.getBooleanExtra("TRIP_LOADED", false);
		boolean tripCompleted = intent.getBooleanExtra("TRACKING_COMPLETE", false);
		// A missing TRACKING_PAUSED extra counts as paused.
		boolean trackingPaused = intent.getBooleanExtra("TRACKING_PAUSED", true);
		// If there is a loaded trip which is still being tracked
		if (tripLoaded && (tripCompleted || !trackingPaused)) {
			// If tracking has completed notify and clear
			// tracking trip
			if (tripCompleted) {
				Trip completedTrip = (Trip) intent.getSerializableExtra("TRIP");
				tripBuilderActivity.trackingTrip = null;
				if (tripBuilderActivity.hasDialog(AnotherTripBeingTrackedDialog.TAG)) {
					Toast.makeText(tripBuilderActivity.getApplicationContext(), "Tracking for " + completedTrip.name + " completed", Toast.LENGTH_LONG).show();
				}
			} else {
				tripBuilderActivity.trackingTrip = (Trip) intent.getSerializableExtra("TRIP");
			}
		}
		// Else no trip is being tracked
		else {
			// For example, a missing TRIP_LOADED reads as false and clears trackingTrip whatever
			// the other extras say.
			tripBuilderActivity.trackingTrip = null;
		}
		// Runs on every path so the menu is prepared again against the new trackingTrip.
		tripBuilderActivity.invalidateOptionsMenu();
	}
}
