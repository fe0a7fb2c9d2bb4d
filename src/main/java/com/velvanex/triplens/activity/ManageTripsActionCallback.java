/*
 * Drives the contextual action bar for ManageTripsActivity's trip list. onCreateActionMode builds
 * two menu groups. The default group holds actions on a saved trip: delete, edit, details, resume
 * and reset. Group 0x30000 holds actions on the trip being tracked: pause and view.
 * onPrepareActionMode shows one group or the other depending on whether the first checked trip is
 * the activity's trackingTrip, and hides both until a tracking status has arrived.
 * onDestroyActionMode clears the selection and the activity's actionMode, so the next tap starts a
 * fresh mode.
 */
package com.velvanex.triplens.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvanex.triplens.R;
import com.velvanex.triplens.dialog.DeleteTripDialog;
import com.velvanex.triplens.dialog.TripDetailsDialog;
import com.velvanex.triplens.transfer.SavedTrip;

final class ManageTripsActionCallback implements ActionMode.Callback {

	ManageTripsActionCallback(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
	}

	final ManageTripsActivity manageTripsActivity;
	/**
	 * Read from preferences each time the mode is created. When true, Delete goes through
	 * DeleteTripDialog instead of deleting at once.
	 */
	private boolean confirmDeletion;

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only the first checked item is used
		long selectedTripId = manageTripsActivity.tripList.getCheckedItemIds()[0];
		// Cases are the item ids assigned in onCreateActionMode: 1 Resume, 2 View Details, 3 Edit,
		// 4 Delete, 5 Reset, 6 View, 7 Pause.
		switch (item.getItemId()) {
		case 2:
			TripDetailsDialog
				.newInstance(manageTripsActivity.tripDao.loadTripWithProgress(selectedTripId))
				.show(manageTripsActivity.getSupportFragmentManager(), TripDetailsDialog.TAG);
			break;

		case 1:
			SavedTrip selectedSavedTrip = manageTripsActivity.tripDao.loadTripWithProgress(selectedTripId);
			manageTripsActivity.resumeTrip(selectedSavedTrip);
			break;

		case 3:
			SavedTrip savedTrip = manageTripsActivity.tripDao.loadTripWithProgress(selectedTripId);
			Intent editTripIntent = new Intent(manageTripsActivity.getApplicationContext(), TripBuilderActivity.class);
			editTripIntent.setAction(TripBuilderAction.ACTION_EDIT_TRIP.name());
			editTripIntent.putExtra(TripBuilderExtra.TRIP.name(), savedTrip.trip);
			// Request code 2 comes back to the activity's result callback once editing ends.
			manageTripsActivity.startActivityForResult(editTripIntent, 2);
			break;

		case 4:
			if (confirmDeletion) {
				DeleteTripDialog.newInstance(selectedTripId).show(manageTripsActivity.getSupportFragmentManager(), null);
			} else {
				manageTripsActivity.deleteTrip(selectedTripId);
			}
			break;

		case 5:
			manageTripsActivity.tripDao.refreshTrip(selectedTripId);
			Toast.makeText(manageTripsActivity.getApplicationContext(), "Trip has been reset", Toast.LENGTH_SHORT).show();
			break;

		case 6:
			Intent trackingIntent = new Intent(manageTripsActivity.getApplicationContext(), TrackingActivity.class);
			// Uses the activity's trackingTrip rather than the checked id. The two match because
			// View is only visible when the checked trip is trackingTrip.
			trackingIntent.putExtra("TRIP", manageTripsActivity.trackingTrip);
			manageTripsActivity.startActivity(trackingIntent);
			// Closes the manage screen once tracking has been opened.
			manageTripsActivity.finish();
			break;

		case 7:
			manageTripsActivity.startTrackingService("ACTION_PAUSE_TRACKING");
			break;
		}
		// Returns true for every item, including ids with no case.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Reset stays in the overflow; the other items show on the bar.
		menu.add(Menu.NONE, 4, 1, "Delete").setIcon(R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 3, 2, "Edit").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 2, 3, "View Details").setTitleCondensed("Details").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1, 4, "Resume").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 5, 5, "Reset").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// Group 0x30000 holds the tracked-trip actions. Its order values restart at 1 within that
		// group.
		menu.add(0x30000, 7, 1, "Pause").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0x30000, 6, 2, "View").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(manageTripsActivity.getApplicationContext());
		// When the preference has never been set, the default of true means deletions are
		// confirmed.
		confirmDeletion = prefs.getBoolean(manageTripsActivity.getString(R.string.confirm_trip_deletion), true);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Only the first checked item
		// is used
		if (manageTripsActivity.trackingStatusReceived && (manageTripsActivity.tripList.getCheckedItemIds().length > 0)) {
			// The length check above guarantees that index 0 exists.
			long selectedTripId = manageTripsActivity.tripList.getCheckedItemIds()[0];
			// For the trip being tracked, only Pause and View can appear, and they are hidden
			// while an action is pending.
			if ((manageTripsActivity.trackingTrip != null) && (manageTripsActivity.trackingTrip.id == selectedTripId)) {
				menu.setGroupVisible(Menu.NONE, false);
				menu.setGroupVisible(0x30000, !manageTripsActivity.actionPending);
				mode.setTitle(R.string.now_tracking_header_title);
			} else {
				mode.setTitle(null);
				menu.setGroupVisible(Menu.NONE, true);
				menu.setGroupVisible(0x30000, false);
				// For other trips, the saved-trip actions stay visible but are disabled while an
				// action is pending.
				menu.setGroupEnabled(Menu.NONE, !manageTripsActivity.actionPending);
			}
		} else {
			// Before the first tracking status arrives, or when nothing is checked, both groups
			// are hidden and the title shows the please-wait text.
			menu.setGroupVisible(Menu.NONE, false);
			menu.setGroupVisible(0x30000, false);
			mode.setTitle(R.string.please_wait);
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		manageTripsActivity.tripList.clearChoices();
		// requestLayout runs after clearChoices so the rows redraw without their checked state.
		manageTripsActivity.tripList.requestLayout();
		// A null actionMode tells the item click listener to start a new mode instead of
		// invalidating this finished one.
		manageTripsActivity.actionMode = null;
	}
}
