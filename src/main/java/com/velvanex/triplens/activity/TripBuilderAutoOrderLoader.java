/*
 * Loader callbacks that order TripBuilderActivity's stations through ItemListLoader. Loader 1 is
 * built with a double-check flag. Loader 2 is the user-requested auto order and is the only one
 * that reports success or failure with a toast and a TrackerManager event. Any non-null result
 * replaces the station adapter's contents and refreshes the menu and the station-dependent views.
 */
package com.velvanex.triplens.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.velvanex.triplens.util.TrackerManager;
import com.velvanex.triplens.loader.ItemListLoader;

import java.util.List;

final class TripBuilderAutoOrderLoader implements LoaderManager.LoaderCallbacks {

	TripBuilderAutoOrderLoader(TripBuilderActivity tripBuilderActivity) {
		this.tripBuilderActivity = tripBuilderActivity;
	}

	final TripBuilderActivity tripBuilderActivity;

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		ItemListLoader loader = null;
		// args must hold the STATIONS list. Any id other than 1 or 2 returns null.
		if (id == 1) {
			List stations = (List) args.getSerializable(TripBuilderExtra.STATIONS.name());
			boolean doubleCheck = args.getBoolean(TripBuilderExtra.DOUBLE_CHECK_AUTO_ORDER_RESULT.name());
			loader = new ItemListLoader(tripBuilderActivity.getApplicationContext(), stations, doubleCheck);
		} else if (id == 2) {
			List stations = (List) args.getSerializable(TripBuilderExtra.STATIONS.name());
			loader = new ItemListLoader(tripBuilderActivity.getApplicationContext(), stations);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		List orderedStations = (List) result;
		// A null result means no order was found. For loader 1 this is silent and the list stays
		// as it was.
		if (orderedStations != null) {
			tripBuilderActivity.stationAdapter.clear();
			tripBuilderActivity.stationAdapter.addAll(orderedStations);
			tripBuilderActivity.invalidateOptionsMenu();
			tripBuilderActivity.onStationListChanged();
			if (loader.getId() == 2) {
				Toast
					.makeText(tripBuilderActivity.getApplicationContext(), "Stations Ordered", Toast.LENGTH_SHORT)
					.show();
				TrackerManager
					.getInstance(tripBuilderActivity.getApplicationContext())
					.sendEvent("Trip Builder", "successful_auto_order", "Successful Auto Order", (long) orderedStations.size());
				if (tripBuilderActivity.actionMode != null) {
					// A successful auto order ends any open action mode.
					tripBuilderActivity.actionMode.finish();
				}
			}
		} else if (loader.getId() == 2) {
			Toast
				.makeText(tripBuilderActivity.getApplicationContext(), "Auto Order doesn't support this trip", Toast.LENGTH_SHORT)
				.show();
			TrackerManager
				.getInstance(tripBuilderActivity.getApplicationContext())
				.sendEvent("Trip Builder", "unsuccessful_auto_order", "Unsuccessful Auto Order", (long) tripBuilderActivity.stationAdapter.getCount());
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
}
