/*
 * Skips repeated progress saves for the same trip and start time, and reports an analytics event
 * with the stop count whenever a trip is created or replaced through the base store. All three
 * public methods are synchronized on the instance, so the remembered id and stamp are read and
 * updated together.
 */
package com.velvanex.triplens.database;

import android.content.Context;

import com.velvanex.trip.Trip;
import com.velvanex.trip.TripMode;
import com.velvanex.triplens.util.TrackerManager;

import java.util.List;

public final class CachingTripStore extends TripStore
{
	/**
	 * Id and start time of the last saved trip. Both stay null until the first save, and the null
	 * check on the id comes first so the later comparisons never unbox a null.
	 */
	private Long cachedTripId;
	private Long cachedTripStamp;
	private TrackerManager analytics;

	public CachingTripStore(Context context)
	{
		super(context);
		analytics = TrackerManager.getInstance(context);
	}

	// Saves the progress only when the trip id or the stamp differs from the last saved one
	public final synchronized void saveTripProgress(long id, Trip trip)
	{
		// Raw-mode and null trips are never saved and leave the remembered id and stamp unchanged.
		if (trip != null && trip.mode != TripMode.RAW)
		{
			if (cachedTripId == null || cachedTripId != id || cachedTripStamp != trip.startTime)
			{
				saveProgress(id, trip);
				cachedTripId = id;
				cachedTripStamp = trip.startTime;
			}
		}
	}

	@Override
	public final synchronized com.velvanex.triplens.transfer.Trip replaceTrip(long id, String name, List stops)
	{
		com.velvanex.triplens.transfer.Trip trip = super.replaceTrip(id, name, stops);
		analytics.sendEvent("Trip Builder", "trip_modified", "Trip Modified", Long.valueOf(trip.stops.size()));
		return trip;
	}

	@Override
	public final synchronized com.velvanex.triplens.transfer.Trip insertTrip(Long id, String name, List stops, long modifyTime)
	{
		com.velvanex.triplens.transfer.Trip trip = super.insertTrip(id, name, stops, modifyTime);
		analytics.sendEvent("Trip Builder", "trip_created", "Trip Created", Long.valueOf(trip.stops.size()));
		return trip;
	}
}
