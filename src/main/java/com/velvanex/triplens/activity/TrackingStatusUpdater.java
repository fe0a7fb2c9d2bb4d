/*
 * Applies one tracking-status broadcast to HomeActivity, running later on HomeTrackingReceiver's
 * handler. When a trip is loaded and either completed or not paused, it fills the tracking header,
 * stores the trip as loadedTrip and restarts the recent-trips loader with that trip's id so the
 * trip is left out of the list. Otherwise it hides the header, clears loadedTrip and restarts the
 * loader without a filter. Both paths end by refreshing the no-trips view and the options menu.
 */
package com.velvanex.triplens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velvanex.triplens.R;
import com.velvanex.triplens.dialog.AnotherTripBeingTrackedDialog;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.transfer.Trip;

final class TrackingStatusUpdater implements Runnable {

	TrackingStatusUpdater(HomeTrackingReceiver homeTrackingReceiver, Intent intent) {
		this.homeTrackingReceiver = homeTrackingReceiver;
		this.intent = intent;
	}

	final HomeTrackingReceiver homeTrackingReceiver;
	/**
	 * The broadcast as it arrived. It is read only when the delayed run executes.
	 */
	private final Intent intent;

	@Override
	public void run() {
		boolean tripLoaded = intent.getBooleanExtra("TRIP_LOADED", false);
		boolean tripCompleted = intent.getBooleanExtra("TRACKING_COMPLETE", false);
		// A missing TRACKING_PAUSED extra counts as paused.
		boolean trackingPaused = intent.getBooleanExtra("TRACKING_PAUSED", true);
		// If there is a loaded trip which is still being tracked
		if (tripLoaded && (tripCompleted || !trackingPaused)) {
			Trip loadedTrip = (Trip) intent.getSerializableExtra("TRIP");
			// If tracking has completed, notify
			if (tripCompleted) {
				homeTrackingReceiver.homeActivity.trackingHeaderTitle.setText(R.string.tracking_complete_header_title);
				// Records whether the header shows completion or ongoing tracking.
				homeTrackingReceiver.homeActivity.trackingComplete = true;
				if (homeTrackingReceiver.homeActivity.hasDialog(AnotherTripBeingTrackedDialog.TAG)) {
					Toast
						.makeText(homeTrackingReceiver.homeActivity.getApplicationContext(), "Tracking for " + loadedTrip.name + " completed", Toast.LENGTH_LONG)
						.show();
				}
			}
			// Else the trip is still being tracked
			else {
				homeTrackingReceiver.homeActivity.trackingHeaderTitle.setText(R.string.now_tracking_header_title);
				homeTrackingReceiver.homeActivity.trackingComplete = false;
			}
			homeTrackingReceiver.homeActivity.trackingTripName.setText(loadedTrip.name);
			// The header shows the first and last stop names. Stops A, B, C give "A - C", and a
			// single stop A gives "A - A".
			Place beginStation = loadedTrip.stops.get(0);
			Place endStation = loadedTrip.stops.get(loadedTrip.stops.size() - 1);
			homeTrackingReceiver.homeActivity.trackingTripStations.setText(beginStation.name + " - " + endStation.name);
			homeTrackingReceiver.homeActivity.trackingHeader.setVisibility(View.VISIBLE);
			Bundle loadedTripBundle = new Bundle();
			// This key is the one HomeTripsLoader checks before it excludes a trip from the recent
			// list.
			loadedTripBundle.putLong("LOADED_TRIP_ID", loadedTrip.id);
			// Set before restartLoader, so HomeTripsLoader's result handler sees the current
			// loadedTrip when it chooses the no-trips view.
			homeTrackingReceiver.homeActivity.loadedTrip = loadedTrip;
			// restartLoader drops the previous query for loader 1 so the new arguments take
			// effect.
			homeTrackingReceiver.homeActivity.getSupportLoaderManager().restartLoader(1, loadedTripBundle, homeTrackingReceiver.homeActivity.tripsLoaderCallbacks);
		}
		// Else no trip is being tracked
		else {
			homeTrackingReceiver.homeActivity.trackingHeader.setVisibility(View.GONE);
			homeTrackingReceiver.homeActivity.loadedTrip = null;
			homeTrackingReceiver.homeActivity.getSupportLoaderManager().restartLoader(1, null, homeTrackingReceiver.homeActivity.tripsLoaderCallbacks);
		}
		homeTrackingReceiver.homeActivity.refreshNoTripsView();
		// Makes the menu be prepared again against the updated tracking state.
		homeTrackingReceiver.homeActivity.invalidateOptionsMenu();
	}

}
