package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

/**
 * Empty on purpose, because AlertDialog buttons dismiss the dialog on their own.
 */
final class LocationMismatchOkListener implements DialogInterface.OnClickListener {
	final LocationMismatchDialog owner;

	LocationMismatchOkListener(LocationMismatchDialog locationMismatchDialog) {
		this.owner = locationMismatchDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing to do; the button only dismisses the dialog
	}
}
