/*
 * Forwards every onChanged of the adapter it observes to TripBuilderActivity's
 * onStationListChanged. Invalidation is not forwarded.
 */
package com.velvanex.triplens.activity;

import android.database.DataSetObserver;

final class TripBuilderAdapterObserver extends DataSetObserver {

	TripBuilderAdapterObserver(TripBuilderActivity tripBuilderActivity) {
		this.tripBuilderActivity = tripBuilderActivity;
	}

	final TripBuilderActivity tripBuilderActivity;

	@Override
	public void onChanged() {
		tripBuilderActivity.onStationListChanged();
	}
}
