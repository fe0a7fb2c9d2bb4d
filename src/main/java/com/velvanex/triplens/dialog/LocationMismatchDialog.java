/*
 * Shows a one-button warning that the device location does not seem to lie on the tracked trip's
 * route. The OK listener does nothing itself, so pressing OK only closes the dialog.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LocationMismatchDialog extends DialogFragment {
	public static final String TAG = LocationMismatchDialog.class.getSimpleName();

	public static LocationMismatchDialog newInstance() {
		return new LocationMismatchDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Your location doesn't seem to be on this trip's route. Please make sure you are tracking the correct trip.");
		builder.setPositiveButton("OK", new LocationMismatchOkListener(this));

		return builder.create();
	}
}
