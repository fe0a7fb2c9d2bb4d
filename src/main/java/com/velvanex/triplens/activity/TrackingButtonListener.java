/*
 * Opens TrackingActivity from the home screen, passing the activity's loadedTrip as the TRIP
 * extra. loadedTrip is null when the last status showed no trip being tracked.
 */
package com.velvanex.triplens.activity;

import android.content.Intent;
import android.view.View;

final class TrackingButtonListener implements android.view.View.OnClickListener {

	TrackingButtonListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	final HomeActivity homeActivity;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(homeActivity, TrackingActivity.class);
		intent.putExtra("TRIP", homeActivity.loadedTrip);
		homeActivity.startActivity(intent);
	}
}
