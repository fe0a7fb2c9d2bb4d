package com.velvanex.triplens.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * On each tap in the trip builder's list, starts the contextual action mode and stores it in the
 * activity if none is open. Otherwise it invalidates the open mode so it prepares again for the
 * new selection.
 */
final class TripBuilderItemClickListener implements AdapterView.OnItemClickListener {

	TripBuilderItemClickListener(TripBuilderActivity tripBuilderActivity) {
		this.tripBuilderActivity = tripBuilderActivity;
	}

	final TripBuilderActivity tripBuilderActivity;

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (tripBuilderActivity.actionMode != null) {
			tripBuilderActivity.actionMode.invalidate();
		} else {
			tripBuilderActivity.actionMode = tripBuilderActivity.startActionMode(tripBuilderActivity.actionModeCallback);
		}
	}
}
