package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velvanex.triplens.activity.TripBuilderActivity;

/**
 * Offers two ways to add stations; Start Tracking is turned off while it is open.
 */
public final class AddStationsDialog extends DialogFragment {

	public static AddStationsDialog newInstance(boolean isTripEmpty) {
		Bundle b = new Bundle();
		// Picks the label of the second item: "Select stations" when the trip is empty, otherwise
		// "Add stations".
		b.putBoolean("TRIP_EMPTY", isTripEmpty);
		AddStationsDialog d = new AddStationsDialog();
		d.setArguments(b);

		return d;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		((TripBuilderActivity) this.getActivity()).setStartTrackingEnabled(false);
		// Item 0 is always "Select a train" and item 1 the stations option; TripBuilderAddListener
		// handles the choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(
				new String[]{"Select a train",
						this.getArguments().getBoolean("TRIP_EMPTY") ? "Select stations" : "Add stations"},
				new TripBuilderAddListener(this));

		return builder.create();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		((TripBuilderActivity) this.getActivity()).enableStartTracking();
		// Only cancelling turns it back on here; choosing an item goes through
		// TripBuilderAddListener instead.
		super.onCancel(dialog);
	}
}
