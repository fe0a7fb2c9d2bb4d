package com.velvanex.triplens.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes TripBuilderActivity when this receiver gets a broadcast. The intent's contents are never
 * read, so any delivered broadcast finishes the activity.
 */
final class TripBuilderCloseReceiver extends BroadcastReceiver {

	TripBuilderCloseReceiver(TripBuilderActivity tripBuilderActivity) {
		this.tripBuilderActivity = tripBuilderActivity;
	}

	final TripBuilderActivity tripBuilderActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		tripBuilderActivity.finish();
	}
}
