/*
 * Holds the title and text chosen for the tracking notification's current state.
 */
package com.velvanex.triplens.service.location;

final class NotificationContent {
	final TrackingNotifier owner;
	String title;
	String text;

	public NotificationContent(TrackingNotifier owner, String title, String text) {
		this.owner = owner;
		this.title = title;
		this.text = text;
	}
}
