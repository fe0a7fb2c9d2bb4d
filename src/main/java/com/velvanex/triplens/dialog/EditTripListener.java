/*
 * Opens TripBuilderActivity in edit mode when the Edit button of the trip details dialog is
 * pressed. The saved trip goes along as an extra, and the activity is started for a result so that
 * the outcome returns to the host activity.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.velvanex.triplens.activity.HomeActivity;
import com.velvanex.triplens.activity.ManageTripsActivity;
import com.velvanex.triplens.activity.TripBuilderAction;
import com.velvanex.triplens.activity.TripBuilderActivity;
import com.velvanex.triplens.activity.TripBuilderExtra;
import com.velvanex.triplens.transfer.SavedTrip;

final class EditTripListener implements DialogInterface.OnClickListener {
	final TripDetailsDialog owner;
	private final SavedTrip trip;

	EditTripListener(TripDetailsDialog tripDetailsDialog, SavedTrip savedTrip) {
		this.owner = tripDetailsDialog;
		this.trip = savedTrip;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(owner.getActivity(), TripBuilderActivity.class);
		intent.setAction(TripBuilderAction.ACTION_EDIT_TRIP.name());
		// Only the SavedTrip's inner trip field is sent, not its stored progress.
		intent.putExtra(TripBuilderExtra.TRIP.name(), trip.trip);
		// The request code tells the host which screen started the edit: 1 from HomeActivity, 2
		// from ManageTripsActivity.
		Integer requestCode = null;
		if (owner.getActivity() instanceof HomeActivity) {
			requestCode = 1;
		} else if (owner.getActivity() instanceof ManageTripsActivity) {
			requestCode = 2;
		}
		owner.getActivity().startActivityForResult(intent, requestCode);
	}
}
