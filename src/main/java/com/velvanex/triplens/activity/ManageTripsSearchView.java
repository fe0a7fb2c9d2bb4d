package com.velvanex.triplens.activity;

import android.content.Context;

import com.actionbarsherlock.widget.SearchView;

final class ManageTripsSearchView extends SearchView {

	ManageTripsSearchView(ManageTripsActivity manageTripsActivity, Context context) {
		super(context);
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public void onActionViewExpanded() {
		super.onActionViewExpanded();
		// Puts lastQuery back on expansion; false means setQuery does not submit it.
		if (b.a.a.b.b_2.b(manageTripsActivity.lastQuery)) {
			manageTripsActivity.searchView.setQuery(manageTripsActivity.lastQuery, false);
		}
	}
}
