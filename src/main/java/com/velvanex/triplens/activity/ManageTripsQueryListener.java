/*
 * Delays the trips search until typing pauses. Each text change removes any pending message 1 from
 * the activity's searchHandler and queues a new one 750 ms later.
 */
package com.velvanex.triplens.activity;

import com.actionbarsherlock.widget.SearchView;

final class ManageTripsQueryListener implements SearchView.OnQueryTextListener {

	ManageTripsQueryListener(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves a submit to the search view's default handling. Searching is
		// driven only by text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Remove previous search action
		// and submit a new one after a
		// delay
		manageTripsActivity.searchHandler.removeMessages(1);
		manageTripsActivity.searchHandler.sendEmptyMessageDelayed(1, 750L);
		return true;
	}
}
