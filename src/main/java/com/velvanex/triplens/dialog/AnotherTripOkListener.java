/*
 * Carries out the OK choice of the another-trip dialog. It sends the tracking service three
 * actions: save the running trip's progress, pause it, then stop the service. After that it starts
 * the new trip in whichever host activity showed the dialog. Manage-trips and home hosts start the
 * SavedTrip read from the dialog arguments, while the trip builder starts tracking through its own
 * startTracking.
 */
package com.velvanex.triplens.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.velvanex.triplens.activity.HomeActivity;
import com.velvanex.triplens.activity.ManageTripsActivity;
import com.velvanex.triplens.activity.TripBuilderActivity;
import com.velvanex.triplens.transfer.SavedTrip;

final class AnotherTripOkListener implements DialogInterface.OnClickListener {
	final AnotherTripBeingTrackedDialog owner;
	private final Activity activity;

	AnotherTripOkListener(AnotherTripBeingTrackedDialog anotherTripBeingTrackedDialog, Activity activity) {
		this.owner = anotherTripBeingTrackedDialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// In every branch the three service actions go out in the same order, save, pause, stop,
		// before the new trip starts. A host other than these three activities gets no action.
		if (activity instanceof ManageTripsActivity) {
			SavedTrip resumedTrip = (SavedTrip) owner
					.getArguments().getSerializable("SAVED_TRIP");

			ManageTripsActivity manageTripsActivity = (ManageTripsActivity) activity;
			manageTripsActivity.startTrackingService("ACTION_SAVE_TRIP_PROGRESS");
			manageTripsActivity.startTrackingService("ACTION_PAUSE_TRACKING");
			manageTripsActivity.startTrackingService("ACTION_STOP_SERVICE");
			manageTripsActivity.startTrip(resumedTrip);
		} else if (activity instanceof TripBuilderActivity) {
			TripBuilderActivity builderActivity = (TripBuilderActivity) activity;
			builderActivity.startTrackingService("ACTION_SAVE_TRIP_PROGRESS");
			builderActivity.startTrackingService("ACTION_PAUSE_TRACKING");
			builderActivity.startTrackingService("ACTION_STOP_SERVICE");
			builderActivity.startTracking();
		} else if (activity instanceof HomeActivity) {
			SavedTrip resumedTrip = (SavedTrip) owner
					.getArguments().getSerializable("SAVED_TRIP");

			HomeActivity homeActivity = (HomeActivity) activity;
			homeActivity.startTrackingService("ACTION_SAVE_TRIP_PROGRESS");
			homeActivity.startTrackingService("ACTION_PAUSE_TRACKING");
			homeActivity.startTrackingService("ACTION_STOP_SERVICE");
			homeActivity.startTrip(resumedTrip);
		}
	}
}
