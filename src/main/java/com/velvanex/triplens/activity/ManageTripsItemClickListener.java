package com.velvanex.triplens.activity;

import android.view.View;
import android.widget.AdapterView;

final class ManageTripsItemClickListener implements AdapterView.OnItemClickListener {

	ManageTripsItemClickListener(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// If action mode is already active, simply
		// invalidate it so it can update for the
		// newly selected item
		if (manageTripsActivity.actionMode != null) {
			manageTripsActivity.actionMode.invalidate();
		}
		// Else if action mode is not active, start it
		else {
			// The returned mode is kept so later clicks refresh it instead of starting another.
			manageTripsActivity.actionMode = manageTripsActivity.startActionMode(manageTripsActivity.actionModeCallback);
		}
	}
}
