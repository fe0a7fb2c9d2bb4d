/*
 * A search view for the trips screen that puts the activity's lastQuery back into the search
 * field, without submitting it, after the base class has expanded the view.
 */
package com.velvanex.triplens.activity;

import android.content.Context;

import com.actionbarsherlock.widget.SearchView;

import org.apache.commons.lang3.StringUtils;

final class ManageTripsSearchView extends SearchView {

	ManageTripsSearchView(ManageTripsActivity manageTripsActivity, Context context) {
		super(context);
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;

	@Override
	public void onActionViewExpanded() {
		super.onActionViewExpanded();
		// A null or empty lastQuery leaves the field as the base expansion left it.
		if (StringUtils.isNotEmpty(manageTripsActivity.lastQuery)) {
			manageTripsActivity.searchView.setQuery(manageTripsActivity.lastQuery, false);
		}
	}
}
