/*
 * Handles the Later button through recordLaterChoice, the same step cancelling takes, so both
 * postpone the prompt alike.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

final class RateLaterListener implements DialogInterface.OnClickListener {
	final RateAppDialog owner;

	RateLaterListener(RateAppDialog rateAppDialog) {
		this.owner = rateAppDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.recordLaterChoice();
	}
}
