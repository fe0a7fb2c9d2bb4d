/*
 * Builds a dialog summarising a saved trip: its name, a progress bar and percentage, a checkpoint
 * list, and a line saying when it was last tracked or reached. The list is scrolled to near the
 * last checkpoint. When no progress is stored, a Trip is computed from the stops instead. Resume
 * and Edit hand the SavedTrip to ResumeTripListener and EditTripListener, and Close only
 * dismisses. show is overridden so that a second call with a tag already in the manager does
 * nothing.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvanex.timing.PaceTracker;
import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.Trip;
import com.velvanex.trip.TripMode;
import com.velvanex.triplens.R;
import com.velvanex.triplens.adapter.TrackingAdapter;
import com.velvanex.triplens.transfer.SavedTrip;
import com.velvanex.triplens.util.TrackingUtils;

public class TripDetailsDialog extends DialogFragment {
	public static final String TAG = TripDetailsDialog.class.getSimpleName();

	public static TripDetailsDialog newInstance(SavedTrip savedTrip) {
		Bundle b = new Bundle();
		b.putSerializable("SAVED_TRIP", savedTrip);
		TripDetailsDialog d = new TripDetailsDialog();
		d.setArguments(b);

		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.trip_details_dialog, null);

		TextView txtName = (TextView) v.findViewById(R.id.txtTripName);
		TextView txtProgressPercent = (TextView) v.findViewById(R.id.txtProgressPercentage);
		ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar);
		// With a max of 10000, a getProgress value of 4250 fills 42.5% of the bar.
		progress.setMax(10000);
		ListView l = (ListView) v.findViewById(R.id.listView);
		TextView txtProgressTime = (TextView) v.findViewById(R.id.txtProgressTime);

		SavedTrip savedTrip = (SavedTrip) getArguments().getSerializable("SAVED_TRIP");
		Trip trip = savedTrip.progress;
		// Without stored progress, a fresh Trip is computed from the stops so that the list still
		// has checkpoints.
		if (trip == null) {
			trip = PaceTracker.compute(savedTrip.trip.stops);
		}
		txtName.setText(savedTrip.trip.name);
		// Only STANDARD trips show a percentage and a bar fill. Other modes hide the text and
		// leave the bar empty.
		if (trip.mode == TripMode.STANDARD) {
			// The int cast truncates, so 42.9 shows as "42%".
			txtProgressPercent.setText(((int) trip.getProgressPercent()) + "%");
			txtProgressPercent.setVisibility(View.VISIBLE);
			progress.setProgress((int) trip.getProgress());
		} else {
			txtProgressPercent.setVisibility(View.GONE);
			progress.setProgress(0);
		}

		// If the stored unit is neither metric nor imperial, both values stay null and are passed
		// to the adapter as they are.
		String measurementSystem = null;
		Float distanceMultiplier = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String units = prefs.getString(getString(R.string.measurement_units),
				getString(R.string.unit_metric));
		if (units.equals(getString(R.string.unit_metric))) {
			measurementSystem = getString(R.string.metric_distance_label);
			distanceMultiplier = Float.parseFloat(getString(R.string.metric_distance_multiplier));
		} else if (units.equals(getString(R.string.unit_imperial))) {
			measurementSystem = getString(R.string.imperial_distance_label);
			distanceMultiplier = Float.parseFloat(getString(R.string.imperial_distance_multiplier));
		}

		boolean useRelativeTime = prefs.getBoolean(this.getString(R.string.use_relative_time), true);
		boolean displayDistanceDetails = prefs.getBoolean(this.getString(R.string.display_distance_details), false);
		TrackingAdapter adapter =
				new TrackingAdapter(getActivity(),
						trip.checkpoints,
						measurementSystem,
						distanceMultiplier, useRelativeTime, displayDistanceDetails);
		adapter.stopTracking();
		l.setAdapter(adapter);

		TrackingUtils tu = new TrackingUtils();
		// Complete and reached gives "Destination reached", plus the formatted start time when one
		// exists. Otherwise the line reads "Last tracked" with that time, or is hidden when there
		// is no start time.
		if (trip.isComplete() && trip.isReached()) {
			StringBuilder s = new StringBuilder();
			s.append("Destination reached");
			if (trip.startTime != null) {
				s.append(" ").append
						(tu.formatRelativeTime(trip.startTime, useRelativeTime));
			}
			txtProgressTime.setText(s.toString());
			txtProgressTime.setVisibility(View.VISIBLE);
		} else {
			if (trip.startTime != null) {
				txtProgressTime.setText("Last tracked " + tu.formatRelativeTime(trip.startTime, useRelativeTime));
				txtProgressTime.setVisibility(View.VISIBLE);
			} else {
				txtProgressTime.setVisibility(View.GONE);
			}
		}

		// Always keep selection towards the top of the list
		Checkpoint lastCheckpoint = trip.lastCheckpoint;
		// The position moves two rows up so that earlier checkpoints stay visible above the last
		// one, except when it is the final row. For example, index 7 of 10 selects row 5, while
		// index 9 of 10 stays at 9.
		if (lastCheckpoint != null) {
			int position = trip.indexOf(lastCheckpoint);
			if (position >= 2 && position != trip.checkpoints.size() - 1) {
				position -= 2;
			}
			// Rows 0 to 2 are already visible, so selection is set only past row 2. For example,
			// index 4 becomes 2 and the list is left unscrolled.
			if (position > 2) {
				l.setSelection(position);
			}
		} else if (trip.isComplete() && trip.isCrossed()) {
			int position = trip.checkpoints.size() - 1;
			if (position > 2) {
				l.setSelection(position);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Trip Details");
		builder.setView(v);
		builder.setPositiveButton("Resume", new ResumeTripListener(this, savedTrip));
		builder.setNeutralButton("Edit", new EditTripListener(this, savedTrip));
		builder.setNegativeButton("Close", null);

		return builder.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Skips showing when a fragment with this tag is already in the manager, so repeated calls
		// don't stack copies of the dialog.
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}
}
