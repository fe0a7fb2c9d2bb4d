/*
 * Receives tracking-status broadcasts for HomeActivity and hands each intent to a
 * TrackingStatusUpdater posted on a Handler, so the UI update runs after onReceive returns.
 */
package com.velvanex.triplens.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class HomeTrackingReceiver extends BroadcastReceiver {

	HomeTrackingReceiver(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	final HomeActivity homeActivity;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates this
	 * receiver.
	 */
	final Handler handler = new Handler();

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		int delay = 0;
		// Updates wait 750 ms while the activity sets delayTrackingUpdate. Otherwise the delay of
		// 0 still queues the update behind pending messages.
		if (homeActivity.delayTrackingUpdate) {
			delay = 750;
		}
		handler.postDelayed(new TrackingStatusUpdater(this, intent), delay);
	}
}
