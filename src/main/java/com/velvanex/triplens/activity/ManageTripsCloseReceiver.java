/*
 * Closes ManageTripsActivity when this receiver gets a broadcast. The intent's contents are never
 * read, so any delivered broadcast finishes the activity.
 */
package com.velvanex.triplens.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ManageTripsCloseReceiver extends BroadcastReceiver {

	ManageTripsCloseReceiver(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		manageTripsActivity.finish();
	}
}
