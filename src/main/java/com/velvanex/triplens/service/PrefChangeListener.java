/*
 * Watches shared preferences for the tracking-mode key. When a trip is loaded and the service's
 * cached network-and-GPS flag differs from the setting, it stores the new value and, unless
 * tracking is paused, pauses and restarts tracking; otherwise only the flag changes.
 */
package com.velvanex.triplens.service;

import android.content.SharedPreferences;

import com.velvanex.triplens.R;

final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final TrackingService service;

	PrefChangeListener(TrackingService service) {
		this.service = service;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals(service.getString(R.string.tracking_mode))) {
			if (service.isTripLoaded()) {
				boolean networkAndGpsMode = service.settings.isNetworkAndGpsMode();
				if (service.networkAndGpsMode != networkAndGpsMode) {
					service.networkAndGpsMode = networkAndGpsMode;
					// restart tracking so the new mode takes effect
					if (!service.paused) {
						service.pauseTracking();
						service.startTracking();
					}
				}
			}
		}
	}
}
