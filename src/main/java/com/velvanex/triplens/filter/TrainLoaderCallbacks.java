/*
 * Builds a TrainLoader from the stations in the loader args. When loading ends, it sends the
 * listener an Itinerary made from the fragment's stations and the found routes, then posts a step
 * that ends the action mode.
 */
package com.velvanex.triplens.filter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.velvanex.triplens.transfer.Itinerary;
import com.velvanex.triplens.transfer.Place;

import java.util.List;

final class TrainLoaderCallbacks implements LoaderManager.LoaderCallbacks<List> {

	final FilterFragment fragment;

	TrainLoaderCallbacks(FilterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadFinished(Loader<List> loader, List data) {
		if (fragment.listener != null){
			Itinerary itinerary = new Itinerary();
			// Origin and destination are read from the fragment's fields, not the loader args, at
			// the time the load finishes.
			itinerary.origin = fragment.fromStation;
			itinerary.destination = fragment.toStation;
			itinerary.routes = data;
			fragment.listener.onFilterApplied(itinerary);
		}
		// Ending the action mode pops the back stack through onDestroyActionMode; posting it keeps
		// that pop outside onLoadFinished, where fragment transactions are not allowed.
		new Handler().post(new FinishActionRunnable(this));
	}

	@Override
	public void onLoaderReset(Loader<List> loader) {
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
		// The keys match those FilterActionCallback used to put the stations into the args.
		Place from = (Place)args.getSerializable(StationKey.STATION_FROM.name());
		Place to = (Place)args.getSerializable(StationKey.STATION_TO.name());
		return new TrainLoader(fragment.getActivity(), from, to);
	}

}
