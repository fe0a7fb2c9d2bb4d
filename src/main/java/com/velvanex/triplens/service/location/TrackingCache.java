/*
 * Holds per-session tracking data: the start time, GPS and network fix counts and search start
 * times, and the first trip update received. The constructor also takes analytics and default
 * preferences from the given context. setUpdateIfEmpty keeps the earliest non-null update.
 */
package com.velvanex.triplens.service.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvanex.trip.Trip;
import com.velvanex.triplens.util.TrackerManager;

public final class TrackingCache {
	public Context context;
	
	public Long startTime;
	public Long gpsFixCount;
	public Long networkFixCount;
	public Long gpsSearchStartTime;

	public Long networkSearchStartTime;
	public Trip update;

	public TrackerManager analytics;
	public SharedPreferences preferences;
	
	/**
	 * gpsSearchStartTime and networkSearchStartTime start at startTime, so the first intervals
	 * count from the start of the session.
	 */
	public TrackingCache(Context context, long startTime) {
		this.startTime = startTime;
		this.gpsSearchStartTime = startTime;
		this.networkSearchStartTime = startTime;
		this.analytics = TrackerManager.getInstance(context);
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Keeps only the first non-null update. Later calls and null arguments leave the stored trip
	 * unchanged.
	 */
	public final void setUpdateIfEmpty(Trip update) {
		if (update != null && this.update == null) {
			this.update = update;
		}
	}
}
