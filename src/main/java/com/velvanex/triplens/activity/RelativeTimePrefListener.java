/*
 * Watches shared preferences for ManageTripsActivity. When the relative-time setting changes, it
 * makes the trips adapter reload its preferences and redraw, so the listed times switch format.
 */
package com.velvanex.triplens.activity;

import android.content.SharedPreferences;

import com.velvanex.triplens.R;

final class RelativeTimePrefListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

	RelativeTimePrefListener(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Compares the changed key against the string resource's value. Changes to any other key
		// are ignored.
		if (key.equals(manageTripsActivity.getString(R.string.use_relative_time))) {
			manageTripsActivity.tripsAdapter.loadPreferences(manageTripsActivity.getApplicationContext(), sharedPreferences);
			manageTripsActivity.tripsAdapter.notifyDataSetChanged();
		}
	}
}
