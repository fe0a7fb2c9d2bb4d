/*
 * Loads, on a background thread, the list of trains between two stations through
 * TripStore.findTrainsBetween. Loading starts only when forceLoad is called.
 */
package com.velvanex.triplens.filter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velvanex.triplens.database.TripStore;
import com.velvanex.triplens.transfer.Place;

import java.util.List;

/**
 * This loads trains between the two given locations
 */
final class TrainLoader extends AsyncTaskLoader<List> {

	private Place from;
	private Place to;

	public TrainLoader(Context context, Place from, Place to) {
		super(context);
		this.from = from;
		this.to = to;
	}

	@Override
	public List loadInBackground() {
		// Opens a new TripStore for each load, using the loader's context.
		return new TripStore(getContext()).findTrainsBetween(from, to);
	}
}
