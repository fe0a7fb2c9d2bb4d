package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.velvanex.triplens.R;
import com.velvanex.triplens.util.TrackerManager;

/**
 * Asks for a Play store rating, gated by usage thresholds stored in the default SharedPreferences.
 */
public class RateAppDialog extends DialogFragment {

	public static final String TAG = RateAppDialog.class.getSimpleName();
	TrackerManager analytics;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are used by the button listeners, so they must be set before any click.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		analytics = TrackerManager.getInstance(getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Rate TripLens");
		builder.setMessage("Find TripLens useful? Please take a moment to rate it on the Play store.");
		builder.setPositiveButton("Rate Now", new RateNowListener(this));
		builder.setNeutralButton("Don't Ask Again", new RateNeverListener(this));
		builder.setNegativeButton("Later", new RateLaterListener(this));

		return builder.create();
	}

	/**
	 * Back or touching outside counts as "Later", the same as the Later button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		recordLaterChoice();

		super.onCancel(dialog);
	}

	/**
	 * Saves the time first, then the count read back plus one; for example, a stored count of 2
	 * becomes 3.
	 */
	final void recordLaterChoice() {
		prefs.edit().putLong(getString(R.string.rate_app_later_timestamp), System.currentTimeMillis()).commit();
		final long laterCount = prefs.getLong(getString(R.string.rate_app_later_count), 0) + 1;
		prefs.edit().putLong(getString(R.string.rate_app_later_count), laterCount).commit();
		analytics.sendEvent("Miscellaneous", "rate_app_later", "Rate App: Later", null);
	}

	/**
	 * Shows the dialog only if it was never rated or declined and every usage threshold is met.
	 */
	public static void showIfEligible(FragmentActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		boolean isRated = prefs.getBoolean(activity.getString(R.string.app_rated), false);
		boolean doNotRate = prefs.getBoolean(activity.getString(R.string.do_not_rate_app), false);

		// Once either flag is set, the dialog is never shown again.
		boolean shouldShow = !(isRated || doNotRate);
		if (shouldShow) {
			final long appLaunchCount = prefs.getLong(activity.getString(R.string.app_launch_count), 0);
			final long now = System.currentTimeMillis();
			// If no install time is stored, the default Long.MAX_VALUE makes now minus it
			// negative, so the 3-day check fails.
			final long installTimestamp = prefs.getLong(activity.getString(R.string.app_install_timestamp), Long.MAX_VALUE);

			// Only show the dialog if the app has been launched at least 5 times
			shouldShow = shouldShow && (appLaunchCount >= 5);

			// Only show the dialog if it was installed before 3 days back
			shouldShow = shouldShow && (now - installTimestamp >= 1000L * 60 * 60 * 24 * 3);

			// Only show the dialog if at least 40 locations were tracked
			final long totalLocationCount = prefs.getLong(activity.getString(R.string.total_location_count), 0);
			shouldShow = shouldShow && (totalLocationCount >= 40);

			// Only show the dialog if trip tracking cumulative duration
			// is 15 minutes
			final long totalTrackingDuration = prefs.getLong(activity.getString(R.string.total_tracking_duration), 0);
			shouldShow = shouldShow && (totalTrackingDuration >= 1000L * 60 * 15);

			// Only show the dialog if trip tracking cumulative distance is at least 25000
			final float totalDistance = prefs.getFloat(activity.getString(R.string.total_distance_travelled), 0);
			shouldShow = shouldShow && (totalDistance >= 25000);

			if (shouldShow) {
				final long ratedLaterCount = prefs.getLong(activity.getString(R.string.rate_app_later_count), 0);

				// Only show the dialog again if "Later" was chosen at least 3 days back
				if (ratedLaterCount > 0) {
					// With 2 "Later" choices the thresholds are 80 locations, 30 minutes
					// (1,800,000 ms) and 50000 distance, 3 days after the last "Later".
					final long rateLaterTimestamp = prefs.getLong(activity.getString(R.string.rate_app_later_timestamp), 0);
					// This replaces the flag instead of AND-ing it, which is safe only because
					// shouldShow is already true here.
					shouldShow = System.currentTimeMillis() - rateLaterTimestamp >= 1000L * 60 * 60 * 24 * 3;

					// Only show the dialog again if at least 20 more locations
					// were tracked
					shouldShow = shouldShow && (totalLocationCount >= 40 + 20.0 * ratedLaterCount);

					// Only show the dialog again if trip tracking cumulative
					// duration is 7.5 minutes more
					shouldShow = shouldShow && (totalTrackingDuration >= 1000 * 60 * 15 + 1000 * 60 * 7.5 * ratedLaterCount);

					// Only show the dialog again if trip tracking cumulative
					// distance is 12500 more
					shouldShow = shouldShow && (totalDistance >= 25000 + 12500.0 * ratedLaterCount);
				}

				if (shouldShow) {
					DialogFragment d = new RateAppDialog();
					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
					transaction.add(d, RateAppDialog.TAG);
					// Allows state loss so a call after the activity saved its state does not
					// throw; the dialog may then be lost.
					transaction.commitAllowingStateLoss();
					TrackerManager.getInstance(activity).sendEvent("Miscellaneous", "rate_app_dialog_shown", "Rate App: Dialog Shown", null);
				}
			}
		}
	}
}
