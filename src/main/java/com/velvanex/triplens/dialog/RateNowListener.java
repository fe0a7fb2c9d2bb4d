/*
 * Handles Rate Now by committing the app_rated flag, so showIfEligible no longer offers the
 * prompt. It then opens the Play Store listing through TrackingUtils and logs an analytics event.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.R;
import com.velvanex.triplens.util.TrackingUtils;

final class RateNowListener implements DialogInterface.OnClickListener {
	final RateAppDialog owner;

	RateNowListener(RateAppDialog rateAppDialog) {
		this.owner = rateAppDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.prefs.edit().putBoolean(owner.getString(R.string.app_rated), true).commit();
		TrackingUtils.openPlayStoreListing(owner.getActivity());
		owner.analytics.sendEvent("Miscellaneous", "rate_app_now", "Rate App: Now", null);
	}
}
