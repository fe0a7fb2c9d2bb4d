/*
 * Loads trips for ManageTripsActivity from the trips content provider, optionally filtered by a
 * search string. On each result it switches between the list and an empty view, hands the cursor
 * to the adapter, then notifies the activity. Tracking views are refreshed here only once a
 * tracking status has been received, so marking the tracked trip needs both the trips and that
 * status.
 */
package com.velvanex.triplens.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.velvanex.triplens.R;

import org.apache.commons.lang3.StringUtils;

import java.text.MessageFormat;

final class ManageTripsLoader implements LoaderManager.LoaderCallbacks {

	ManageTripsLoader(ManageTripsActivity manageTripsActivity) {
		this.manageTripsActivity = manageTripsActivity;
		projection = new String[] { "_id", "NAME", "STATIONFROM", "STATIONTO", "MODIFYTIME", "PROGRESSTIME" };
		selection = "NAME like ? or STATIONFROM like ? or STATIONTO like ?";
		// Uses the same most-recent ordering as the home list, the later of PROGRESSTIME and
		// MODIFYTIME, but LIMIT 5 caps the result at five rows.
		sortOrderFormat = new MessageFormat("CASE WHEN {0} IS NULL THEN {1} WHEN {0} > {1} THEN {0} ELSE {1} END DESC LIMIT 5");
		sortOrder = sortOrderFormat.format(new String[] { "PROGRESSTIME", "MODIFYTIME" });
	}

	final ManageTripsActivity manageTripsActivity;
	private String projection[];
	private String selection;
	private MessageFormat sortOrderFormat;
	private String sortOrder;

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		Uri contentProviderUri = Uri.parse("content://com.velvanex.triplens.trips");
		// Null arguments, or arguments without SEARCH_STRING, load every trip without a filter.
		if ((args != null) && args.containsKey(SavedStateKey.SEARCH_STRING.name())) {
			String queryString = args.getString(SavedStateKey.SEARCH_STRING.name());
			// The % wrappers make each LIKE a substring match. The same term fills all three
			// placeholders, so "lake" matches a trip whose name, start station or end station
			// contains it.
			String arguments[] = { "%" + queryString + "%", "%" + queryString + "%", "%" + queryString + "%" };
			loader = new CursorLoader(manageTripsActivity.getApplicationContext(), contentProviderUri, projection, selection, arguments, sortOrder);
		} else {
			loader = new CursorLoader(manageTripsActivity.getApplicationContext(), contentProviderUri, projection, null, null, sortOrder);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		Cursor data = (Cursor) result;
		if (data.moveToFirst()) {
			manageTripsActivity.emptyView.setVisibility(View.GONE);
			manageTripsActivity.tripList.setVisibility(View.VISIBLE);
		} else {
			// With no search view, the subtitle suggests creating a trip; otherwise whether the
			// query is empty picks between the two texts.
			if ((manageTripsActivity.searchView == null) || StringUtils.isEmpty(manageTripsActivity.searchView.getQuery().toString())) {
				((TextView) manageTripsActivity.emptyView.findViewById(R.id.txtSubtitle)).setText("Tap '+' to create a new one");
			} else {
				((TextView) manageTripsActivity.emptyView.findViewById(R.id.txtSubtitle)).setText("Try another search");
			}
			manageTripsActivity.tripList.setVisibility(View.GONE);
			manageTripsActivity.emptyView.setVisibility(View.VISIBLE);
		}
		manageTripsActivity.tripsAdapter.changeCursor(null);
		manageTripsActivity.tripsAdapter.changeCursor(data);
		// Before any tracking status arrives, trackingTrip means nothing, so the refresh is left
		// to the tracking receiver.
		if (manageTripsActivity.trackingStatusReceived) {
			manageTripsActivity.refreshTrackingViews();
		}
		// Runs after the adapter already holds the new cursor.
		manageTripsActivity.onTripsLoaded();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		manageTripsActivity.emptyView.setVisibility(View.GONE);
		// The loader's cursor is about to become invalid, so the adapter drops it.
		manageTripsActivity.tripsAdapter.changeCursor(null);
	}

}
