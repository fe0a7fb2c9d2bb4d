/*
 * Runs the contextual action bar shown while the station filter is open. It adds one Done item
 * and, when Done is pressed, checks the fragment's selected From and To stations against each
 * other and against the typed text. It then either reports a dismissal or starts loader 1 with the
 * two stations, and TrainLoaderCallbacks reports the result. When the action mode closes, it
 * decides whether to report a cancel and then pops the back stack. It only reads FilterFragment's
 * package-private fields, so onCreateView must have set up the views first.
 */
package com.velvanex.triplens.filter;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvanex.triplens.R;

final class FilterActionCallback implements ActionMode.Callback {

	FilterActionCallback(FilterFragment fragment) {
		this.fragment = fragment;
	}

	private final FilterFragment fragment;

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Id 1 is the value the click handler switches on; SHOW_AS_ACTION_ALWAYS keeps Done as a
		// visible button.
		menu.add(Menu.NONE, 1, 2, "Done").setIcon(R.drawable.ic_action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			boolean isValid = true;
			// When a filter was passed in but both stations are now null (for example, both fields
			// were cleared), validation is skipped and the press is treated as a dismissal below.
			if (!fragment.isFilterPreset()){
				// The selection is invalid when either station is missing or both are the same by
				// Place.equals; otherwise, each field's typed text must still equal its station's
				// label.
				if (fragment.fromStation == null || fragment.toStation == null || fragment.toStation.equals(fragment.fromStation)){
					isValid = false;
				} else if (! (FilterFragment.isEnteredTextValid(fragment.fromStation, fragment.fromStationView.getText().toString()) 
						&& FilterFragment.isEnteredTextValid(fragment.toStation, fragment.toStationView.getText().toString()))){
					isValid = false;
				}
			}
			// Typed text that differs from the selection still applies the selected stations
			if (!isValid){
				// Each missing or same-station case shows a message and returns before any load,
				// so the action mode stays open. With both stations null, the user is asked for
				// the From station first.
				if (fragment.fromStation == null && fragment.toStation == null){
					Toast.makeText(fragment.getActivity(), "Please select a From station", Toast.LENGTH_SHORT).show();
					return true;
				} else if (fragment.fromStation == null){
					Toast.makeText(fragment.getActivity(), "Please select a From station", Toast.LENGTH_SHORT).show();
					return true;
				} else if (fragment.toStation == null){
					Toast.makeText(fragment.getActivity(), "Please select a To station", Toast.LENGTH_SHORT).show();
					return true;
				} else if (fragment.fromStation.equals(fragment.toStation)){
					Toast.makeText(fragment.getActivity(), "From and To stations cannot be the same", Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			// Finishing the action mode here leads to onDestroyActionMode, which pops the fragment
			// without reporting a cancel, because isFilterPreset still holds.
			if (fragment.isFilterPreset()){
				if (fragment.listener != null){
					fragment.listener.onFilterDismissed();
				}
				fragment.actionMode.finish();
			} else {
				Bundle args = new Bundle();
				args.putSerializable(StationKey.STATION_FROM.name(), fragment.fromStation);
				args.putSerializable(StationKey.STATION_TO.name(), fragment.toStation);
				// If a loader with id 1 already exists, initLoader reuses it and ignores these
				// args. forceLoad is needed because TrainLoader does not start itself when the
				// loader is started.
				fragment.getLoaderManager().initLoader(1, args, fragment.loaderCallbacks).forceLoad();
			}
			return true;
		default:
			// Any other item id is reported as handled and does nothing.
			return true;
		}
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Repeats the Done checks, so closing with an incomplete selection reports a cancel. The
		// close that follows a load Done started reports none, even where the typed text was
		// edited, and only pops.
		boolean isValid = true;
		if (!fragment.isFilterPreset()){
			if (fragment.fromStation == null || fragment.toStation == null || fragment.toStation.equals(fragment.fromStation)){
				isValid = false;
			} else if (! (FilterFragment.isEnteredTextValid(fragment.fromStation, fragment.fromStationView.getText().toString()) 
					&& FilterFragment.isEnteredTextValid(fragment.toStation, fragment.toStationView.getText().toString()))){
				isValid = false;
			}
		}
		// Loader 1 exists once Done has started a load, so this test tells a Done-driven close
		// apart from a plain back-out.
		if (!isValid && ! fragment.isFilterPreset() && fragment.getLoaderManager().getLoader(1) == null){
			if (fragment.listener != null){
				fragment.listener.onFilterCancelled();
			}
		}
		// The pop runs on every close, whether it came from the back key, the preset branch or
		// FinishActionRunnable.
		fragment.getFragmentManager().popBackStackImmediate();
	}
}
