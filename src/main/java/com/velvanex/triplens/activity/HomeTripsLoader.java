/*
 * Supplies recent trips for HomeActivity's list through a CursorLoader over the trips content
 * provider, and switches the header, list and no-trips views when results arrive. When the
 * arguments carry LOADED_TRIP_ID, the query leaves that trip out, because the tracking header
 * already shows it. TrackingStatusUpdater restarts this loader with or without that id.
 */
package com.velvanex.triplens.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import java.text.MessageFormat;

final class HomeTripsLoader implements LoaderManager.LoaderCallbacks {

	HomeTripsLoader(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
		projection = new String[] { "_id", "NAME", "STATIONFROM", "STATIONTO" };
		selection = "_id!= ?";
		// Orders by the later of PROGRESSTIME and MODIFYTIME, newest first, and falls back to
		// MODIFYTIME when PROGRESSTIME is null. The LIMIT 6 rides on the end of the ORDER BY text,
		// so at most six rows come back.
		sortOrderFormat = new MessageFormat("CASE WHEN {0} IS NULL THEN {1} WHEN {0} > {1} THEN {0} ELSE {1} END DESC LIMIT 6");
		// {0} becomes PROGRESSTIME and {1} becomes MODIFYTIME, giving "CASE WHEN PROGRESSTIME IS
		// NULL THEN MODIFYTIME WHEN PROGRESSTIME > MODIFYTIME THEN PROGRESSTIME ELSE MODIFYTIME
		// END DESC LIMIT 6".
		sortOrder = sortOrderFormat.format(new String[] { "PROGRESSTIME", "MODIFYTIME" });
	}

	final HomeActivity homeActivity;
	private String projection[];
	private String selection;
	private MessageFormat sortOrderFormat;
	private String sortOrder;

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		Uri contentProviderUri = Uri.parse("content://com.velvanex.triplens.trips");
		// Display all trips except
		// the loaded trip
		if ((args != null) && args.containsKey("LOADED_TRIP_ID")) {
			// The id is bound as text to the single ? in "_id!= ?".
			String arguments[] = { String.valueOf(args.getLong("LOADED_TRIP_ID")) };
			loader = new CursorLoader(homeActivity, contentProviderUri, projection, selection, arguments, sortOrder);
		}
		// Display all saved trips
		else {
			loader = new CursorLoader(homeActivity, contentProviderUri, projection, null, null, sortOrder);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		Cursor data = (Cursor) result;
		// moveToFirst is false for an empty cursor, which selects the no-results layout.
		if (data.moveToFirst()) {
			homeActivity.recentTripsHeader.setVisibility(View.VISIBLE);
			homeActivity.recentTripsList.setVisibility(View.VISIBLE);
			homeActivity.noTripsView.setVisibility(View.GONE);
		} else {
			homeActivity.recentTripsHeader.setVisibility(View.GONE);
			homeActivity.recentTripsList.setVisibility(View.GONE);
			// If trip not loaded show 
			// an alternate message
			if (homeActivity.loadedTrip == null) {
				homeActivity.noTripsView.setVisibility(View.VISIBLE);
			} else {
				homeActivity.noTripsView.setVisibility(View.GONE);
			}
		}
		// This runs after either branch, so the adapter holds the latest cursor even while the
		// list is hidden.
		homeActivity.recentTripsAdapter.changeCursor(data);
		homeActivity.recentTripsAdapter.notifyDataSetChanged();
		homeActivity.recentTripsList.setSelectionAfterHeaderView();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		homeActivity.recentTripsHeader.setVisibility(View.GONE);
		homeActivity.recentTripsList.setVisibility(View.GONE);
		// After a reset the loader's cursor must no longer be used, so the adapter lets go of it.
		homeActivity.recentTripsAdapter.changeCursor(null);
	}

}
