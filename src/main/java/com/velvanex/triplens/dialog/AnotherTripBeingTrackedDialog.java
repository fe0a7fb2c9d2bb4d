/*
 * Builds a confirmation dialog for when one trip is already being tracked and another is about to
 * start. Showing it logs an analytics event. OK hands the host activity to AnotherTripOkListener.
 * Cancel only closes the dialog. The optional SavedTrip travels in the arguments so that the
 * listener can read it back after the dialog is recreated.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.velvanex.triplens.activity.HomeActivity;
import com.velvanex.triplens.activity.ManageTripsActivity;
import com.velvanex.triplens.activity.TripBuilderActivity;
import com.velvanex.triplens.transfer.SavedTrip;
import com.velvanex.triplens.util.TrackerManager;

public class AnotherTripBeingTrackedDialog extends DialogFragment {
	public static final String TAG = AnotherTripBeingTrackedDialog.class.getSimpleName();

	/**
	 * Stores a null trip. The TripBuilderActivity path of the OK listener is the only one that
	 * reads no trip.
	 */
	public static AnotherTripBeingTrackedDialog newInstance() {
		return newInstance(null);
	}

	public static AnotherTripBeingTrackedDialog newInstance(SavedTrip savedTrip) {
		Bundle b = new Bundle();
		b.putSerializable("SAVED_TRIP", savedTrip);
		AnotherTripBeingTrackedDialog d = new AnotherTripBeingTrackedDialog();
		d.setArguments(b);

		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TrackerManager.getInstance(getActivity()).sendEvent("Miscellaneous",
				"dialog_shown_another_trip_being_tracked",
				"Dialog Shown: AnotherTripBeingTrackedDialog",
				null);

		final FragmentActivity activity = getActivity();

		// For any host other than the three listed activities the message stays null, so the
		// dialog shows only its title and buttons.
		String message = null;
		if ((activity instanceof TripBuilderActivity) ||
				(activity instanceof ManageTripsActivity) ||
				(activity instanceof HomeActivity)) {
			message = "Another trip is being tracked. Would you like to pause it and start tracking this trip?";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Attention");
		builder.setMessage(message);
		builder.setPositiveButton("OK", new AnotherTripOkListener(this, activity));
		// With no listener, Cancel just dismisses and leaves the current tracking as it was.
		builder.setNegativeButton("Cancel", null);

		return builder.create();
	}
}
