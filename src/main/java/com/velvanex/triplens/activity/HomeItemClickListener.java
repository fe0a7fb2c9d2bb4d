/*
 * Opens a TripDetailsDialog for a tapped recent trip on the home screen. The trip and its progress
 * are loaded through the activity's tripDao using the row id that the list reports.
 */
package com.velvanex.triplens.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velvanex.triplens.dialog.TripDetailsDialog;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {

	HomeItemClickListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	final HomeActivity homeActivity;

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		TripDetailsDialog
			.newInstance(homeActivity.tripDao.loadTripWithProgress(id))
			.show(homeActivity.getSupportFragmentManager(), TripDetailsDialog.TAG);
	}
}
