/*
 * Posts and refreshes the tracking notification and a destination alert for one trip. The
 * constructor reads the unit preference and builds three pending intents that both notifications
 * reuse. updateNotification throttles refreshes and remembers what it last posted in lastUpdate,
 * lastState and lastNotifyTime. The ongoing notification uses id 1 and the alert uses id 2;
 * stopNotifications cancels the alert and removes the service's foreground notification.
 */
package com.velvanex.triplens.service.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.TripMode;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.TrackingActivity;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.service.TrackingState;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.transfer.Trip;
import com.velvanex.triplens.util.TrackingPrefs;
import com.velvanex.triplens.util.TrackingUtils;

import java.util.Objects;

public class TrackingNotifier {
	public static final String TAG = TrackingNotifier.class.getSimpleName();
	public Context context;

	private PowerManager powerManager;
	public PendingIntent contentIntent;
	private PendingIntent pauseIntent;
	private PendingIntent shareIntent;

	public Trip trip;

	/**
	 * Last trip update, state and post time, set only after a notification is actually posted;
	 * updateNotification compares against them to decide whether to refresh.
	 */
	private com.velvanex.trip.Trip lastUpdate;
	private TrackingState lastState;
	private Long lastNotifyTime;
	private String distanceLabel;
	private float distanceMultiplier;

	/**
	 * The unit preference defaults to metric when unset, and selects both the label and the
	 * multiplier passed to TrackingUtils.formatDistance.
	 */
	public TrackingNotifier(Context context, Trip trip) {
		this.context = context;
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		this.trip = trip;
		TrackingPrefs trackingPrefs = new TrackingPrefs(context);
		String units = trackingPrefs.preferences.getString(trackingPrefs.context.getString(R.string.measurement_units),
				trackingPrefs.context.getString(R.string.unit_metric));
		this.distanceLabel = units.equals(trackingPrefs.context.getString(R.string.unit_metric))
				? trackingPrefs.context.getString(R.string.metric_distance_label)
				: units.equals(trackingPrefs.context.getString(R.string.unit_imperial))
				? trackingPrefs.context.getString(R.string.imperial_distance_label) : null;
		String multiplierUnits = trackingPrefs.preferences.getString(trackingPrefs.context.getString(R.string.measurement_units),
				trackingPrefs.context.getString(R.string.unit_metric));
		this.distanceMultiplier = multiplierUnits.equals(trackingPrefs.context.getString(R.string.unit_metric))
				? Float.parseFloat(trackingPrefs.context.getString(R.string.metric_distance_multiplier))
				: multiplierUnits.equals(trackingPrefs.context.getString(R.string.unit_imperial))
				? Float.parseFloat(trackingPrefs.context.getString(R.string.imperial_distance_multiplier)) : null;

		Intent contentIntent = new Intent(context, TrackingActivity.class);
		contentIntent.putExtra("TRIP", trip);
		contentIntent.putExtra("TRIP_NAME", trip.name);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request codes 0, 1 and 2 keep the three pending intents apart. Pending-intent matching
		// ignores extras, so the content and share intents to the same activity would otherwise
		// collide. FLAG_CANCEL_CURRENT replaces any older one, so its extras hold this trip.
		this.contentIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Intent pauseIntent = new Intent(context, TrackingService.class);
		pauseIntent.setAction("ACTION_PAUSE_TRACKING");
		this.pauseIntent = PendingIntent.getService(context, 2, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Intent shareIntent = new Intent(context, TrackingActivity.class);
		shareIntent.putExtra("TRIP", trip);
		shareIntent.putExtra("TRIP_NAME", trip.name);
		// This extra is the only difference from the content intent, and tells TrackingActivity
		// the user asked to share.
		shareIntent.putExtra("SHARE_TRACKING_STATUS", true);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.shareIntent = PendingIntent.getActivity(context, 1, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	/**
	 * Posts a high-priority alert under id 2, so a newer alert replaces the older one. Reached is
	 * checked before crossed. The text names the last checkpoint's stop as "name (code)". The
	 * alert clears itself when tapped.
	 */
	@SuppressWarnings("deprecation")
	public final void showDestinationAlert(com.velvanex.trip.Trip update) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Builder builder = new Builder(context).setSmallIcon(R.drawable.ic_stat_track);
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setAutoCancel(true);
		if (update.isReached()) {
			builder.setContentTitle("Destination Reached");
			builder.setTicker("Destination Reached");
		} else if (update.isCrossed()) {
			builder.setContentTitle("Destination Crossed");
			builder.setTicker("Destination Crossed");
		}
		Place stop = (Place) update.lastCheckpoint.stop;
		builder.setContentText(stop.name + " (" + stop.code + ")");
		builder.setContentIntent(contentIntent);
		
		builder.addAction(R.drawable.ic_action_share, "Share", shareIntent);
		builder.addAction(R.drawable.ic_action_open_app, "Open App", contentIntent);

		notificationManager.notify(2, builder.build());
	}
	
	/**
	 * Static so the service can clear notifications without a notifier instance. Passing true to
	 * stopForeground also removes the id-1 notification posted while in the foreground.
	 */
	public static void stopNotifications(Service service) {
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
		service.stopForeground(true);
	}
	
	/**
	 * Rebuilds the id-1 notification unless paused. With forceUpdate false and the screen off, it
	 * is skipped. Otherwise it refreshes on the first call, on a state change, when nothing has
	 * been posted yet, or when the next checkpoint changes. It skips within 90 seconds of the last
	 * post, or when the distance along the route is unchanged. For example, a post at 0 s with the
	 * same state and checkpoint is skipped at 60 s, but refreshed at 100 s if the distance moved.
	 */
	public final void updateNotification(com.velvanex.trip.Trip update, final TrackingState state, boolean forceUpdate) {
		if (state == TrackingState.TRACKING_PAUSED) {
			return;
		}
		boolean shouldUpdate = forceUpdate;
		// A missing PowerManager counts as screen on, so updates are never lost to it.
		boolean screenOn = shouldUpdate || powerManager == null || powerManager.isScreenOn();
		if (screenOn) {
			if (lastState == null) {
				shouldUpdate = true;
			} else if (state != lastState) {
				shouldUpdate = true;
			} else if (lastUpdate == null) {
				shouldUpdate = true;
			} else if (lastUpdate.getNextCheckpoint() != null && !lastUpdate.getNextCheckpoint().equals(update.getNextCheckpoint())) { // The next checkpoint changed, always update
				shouldUpdate = true;
			} else if (lastNotifyTime != null && System.currentTimeMillis() - lastNotifyTime <= 1000*60*1.5) {
				shouldUpdate = false;
			} else if (lastUpdate.getNextCheckpoint() != null
					&& Objects.equals(lastUpdate.getNextCheckpoint().distanceAlongRoute, update.getNextCheckpoint().distanceAlongRoute)) {
				shouldUpdate = false; // Position along the route hasn't changed
			} else {
				shouldUpdate = true;
			}
		}
		// Only online states use the update's next checkpoint. Its stop name becomes the title and
		// its event label becomes the text, with the formatted distance appended after a middle
		// dot when formatDistance returns one. For example, the text reads "label · distance".
		if (shouldUpdate || forceUpdate) {
			NotificationContent content;
			switch (state) {
			default:
				content = new NotificationContent(this, "Now Tracking", trip.name);
				break;
			case LOCATION_DISABLED:
				content = new NotificationContent(this, "Enable Location", trip.name);
				break;
			case WAITING_FOR_LOCATION:
				content = new NotificationContent(this, "Waiting for location...", trip.name);
				break;
			case POS_NOT_ON_ROUTE:
				content = new NotificationContent(this, "Not on Route", trip.name);
				break;
			case TRACKING_PAUSED:
				content = new NotificationContent(this, "Tracking Paused", trip.name);
				break;
			case TRACKING_ONLINE: // Don't break
			case TRACKING_ONLINE_SANS_SPEED:
				Checkpoint next = update.getNextCheckpoint();
				if (next != null) {
					String distance = TrackingUtils.formatDistance(next, distanceLabel, distanceMultiplier);
					StringBuilder distanceText = new StringBuilder(TrackingUtils.getEventLabel(next.state));
					if (distance != null) {
						distanceText.append("  \u00b7  ").append(distance);
					}
					content = new NotificationContent(this, ((Place) next.stop).name, distanceText.toString());
				} else {
					content = new NotificationContent(this, "Tracking On", trip.name);
				}
				break;
			}
			
			Builder builder = new Builder(context).setSmallIcon(R.drawable.ic_stat_track);

			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content.text));
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setContentTitle(content.title);
			builder.setContentText(content.text);
			builder.setContentIntent(contentIntent);
			builder.setWhen(0l);
			builder.setTicker(null);

			// Share is offered only for standard and makeshift trips. Pause is always added.
			if (TripMode.STANDARD == update.mode || TripMode.MAKESHIFT == update.mode) {
				builder.addAction(R.drawable.ic_action_share, "Share", shareIntent);
			}
			builder.addAction(R.drawable.ic_action_pause, "Pause", pauseIntent);

			Notification notification = builder.build();
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, notification);
			// Stored after notify so the throttle measures from the last notification actually
			// posted.
			lastUpdate = update;
			lastState = state;
			lastNotifyTime = System.currentTimeMillis();
		}
	}
}
