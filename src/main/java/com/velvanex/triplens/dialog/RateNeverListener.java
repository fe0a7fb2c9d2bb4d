/*
 * Handles Don't Ask Again by committing the do_not_rate_app flag, which makes showIfEligible skip
 * the prompt from then on, and by logging an analytics event.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.R;

final class RateNeverListener implements DialogInterface.OnClickListener {
	final RateAppDialog owner;

	RateNeverListener(RateAppDialog rateAppDialog) {
		this.owner = rateAppDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.prefs.edit().putBoolean(owner.getString(R.string.do_not_rate_app), true).commit();
		owner.analytics.sendEvent("Miscellaneous", "rate_app_never", "Rate App: Never", null);
	}
}
