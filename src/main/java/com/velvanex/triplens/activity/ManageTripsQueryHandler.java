/*
 * Runs the delayed search for ManageTripsActivity. Message 1 reads the search view's current text,
 * trims it, runs the search and stores the trimmed text as lastQuery.
 */
package com.velvanex.triplens.activity;

import android.os.Handler;
import android.os.Message;

final class ManageTripsQueryHandler implements Handler.Callback {

	ManageTripsQueryHandler(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		switch (msg.what) {
		case 1:
			String query = manageTripsActivity.searchView.getQuery().toString();
			query = query.trim();
			manageTripsActivity.runSearch(query);
			manageTripsActivity.lastQuery = query;
			handled = true;
			break;
		}
		// Other message codes return false, so the Handler's own handleMessage still receives
		// them.
		return handled;
	}
}
