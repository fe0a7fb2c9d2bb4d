/*
 * Handles TrackingService's timeout messages by message.what. Message 1 drops the cached speed; 2
 * marks GPS inactive and falls back to the network provider; 3 marks the network inactive and
 * queues message 2 on the tracker's own handler after 30 seconds. Messages 2 and 3 then clear the
 * tracker state.
 */
package com.velvanex.triplens.service;

import android.os.Handler;
import android.os.Message;

import com.velvanex.triplens.service.location.LocationTracker;

final class TrackingHandlerCallback implements Handler.Callback {
	private final TrackingService service;

	TrackingHandlerCallback(TrackingService service) {
		this.service = service;
	}

	@Override
	public final boolean handleMessage(Message message) {
		switch(message.what) {
		case 1:
			service.locationModel.speed = null;
			service.locationModel.publish();
			break;
		case 2:
			LocationTracker locationTracker = service.scheduler;
			locationTracker.gpsActive = false;
			locationTracker.startNetwork();
			locationTracker.handler.sendEmptyMessageDelayed(5, 30000L);
			locationTracker.handler.sendEmptyMessageDelayed(1, 120000L);
			service.clearTrackerState();
			break;
		case 3:
			service.scheduler.networkActive = false;
			service.scheduler.handler.sendEmptyMessageDelayed(2, 30000L);
			service.clearTrackerState();
		}
		// Returning true for every message, unknown ones included, keeps the Handler from passing
		// them on.
		return true;
	}
}
