/*
 * Keeps ManageTripsActivity's trackingTrip in step with tracking-status broadcasts, then refreshes
 * its tracking views. A trip counts as tracked only when it is loaded and either completed or not
 * paused. A completed trip is cleared from trackingTrip and, when AnotherTripBeingTrackedDialog is
 * showing, announced in a toast.
 */
package com.velvanex.triplens.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velvanex.triplens.dialog.AnotherTripBeingTrackedDialog;
import com.velvanex.triplens.transfer.Trip;

final class ManageTripsTrackingReceiver extends BroadcastReceiver {

	ManageTripsTrackingReceiver(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean tripLoaded = intent.getBooleanExtra("TRIP_LOADED", false);
		boolean tripCompleted = intent.getBooleanExtra("TRACKING_COMPLETE", false);
		// A missing TRACKING_PAUSED extra counts as paused, so such a broadcast means no tracking
		// unless TRACKING_COMPLETE is set.
		boolean trackingPaused = intent.getBooleanExtra("TRACKING_PAUSED", true);
		// If there is a loaded trip which is still being tracked
		if (tripLoaded && (tripCompleted || !trackingPaused)) {
			// If tracking has completed notify
			// and clear tracking trip
			if (tripCompleted) {
				Trip completedTrip = (Trip) intent.getSerializableExtra("TRIP");
				manageTripsActivity.trackingTrip = null;
				if (manageTripsActivity.hasDialog(AnotherTripBeingTrackedDialog.TAG)) {
					Toast
						.makeText(manageTripsActivity.getApplicationContext(), "Tracking for " + completedTrip.name + " completed", Toast.LENGTH_LONG)
						.show();
				}
			} else {
				manageTripsActivity.trackingTrip = (Trip) intent.getSerializableExtra("TRIP");
			}
		}
		// Else there is no trip being tracked
		else {
			// For example, loaded=true, paused=true, complete=false ends up here and clears
			// trackingTrip.
			manageTripsActivity.trackingTrip = null;
		}
		// Marks the status as received before the views are refreshed.
		manageTripsActivity.onTrackingStatusReceived();
		manageTripsActivity.refreshTrackingViews();
		if (!manageTripsActivity.tripsAdapter.isEmpty()) {
			manageTripsActivity.refreshTrackingViews();
		}
	}
}
