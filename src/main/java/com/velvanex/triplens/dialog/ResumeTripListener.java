/*
 * Handles the Resume button of the trip details dialog by passing the saved trip to the host.
 * ManageTripsActivity resumes it through its own resumeTrip. HomeActivity starts it directly
 * unless another loaded trip is unfinished, in which case AnotherTripBeingTrackedDialog asks
 * first.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.activity.HomeActivity;
import com.velvanex.triplens.activity.ManageTripsActivity;
import com.velvanex.triplens.transfer.SavedTrip;

final class ResumeTripListener implements DialogInterface.OnClickListener {
	final TripDetailsDialog owner;
	private final SavedTrip trip;

	ResumeTripListener(TripDetailsDialog tripDetailsDialog, SavedTrip savedTrip) {
		this.owner = tripDetailsDialog;
		this.trip = savedTrip;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A host other than these two activities gets no action.
		if (owner.getActivity() instanceof ManageTripsActivity) {
			((ManageTripsActivity) owner.getActivity()).resumeTrip(trip);
		} else if (owner.getActivity() instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity) owner.getActivity();
			// Starts at once when nothing is tracked or tracking has completed; otherwise asks first.
			boolean canStartImmediately = activity.loadedTrip == null || activity.trackingComplete;
			if (canStartImmediately) {
				activity.startTrip(trip);
			} else {
				// The trip goes into the dialog arguments so that the dialog's OK listener can
				// start it after pausing the current one.
				AnotherTripBeingTrackedDialog.newInstance(trip)
						.show(activity.getSupportFragmentManager(),
								AnotherTripBeingTrackedDialog.TAG);
			}
		}
	}
}
