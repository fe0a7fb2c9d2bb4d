/*
 * Builds a dialog showing the train passed in the arguments: its name, its number, its first and
 * last station, and its stop list. Checkpoints for the list are computed from the stops. The list
 * uses the display units and relative-time setting from default shared preferences and is shown
 * through a TrackingAdapter with tracking stopped. Add to trip hands the train to
 * AddTrainToTripListener, which calls the host TrainSearchActivity. Close only dismisses.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.timing.PaceTracker;
import com.velvanex.triplens.R;
import com.velvanex.triplens.adapter.TrackingAdapter;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.transfer.TripInfo;

import java.util.List;

public final class TrainRouteDialog extends DialogFragment {

	public static TrainRouteDialog newInstance(TripInfo train) {
		Bundle b = new Bundle();
		b.putSerializable("TRAIN", train);
		TrainRouteDialog d = new TrainRouteDialog();
		d.setArguments(b);

		return d;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = this.getActivity().getLayoutInflater().inflate(R.layout.train_route_dialog, null);

		TextView txtName = (TextView) v.findViewById(R.id.txtTrainName);
		TextView txtNumber = (TextView) v.findViewById(R.id.txtNumber);
		TextView txtRouteInfo = (TextView) v.findViewById(R.id.txtRouteInfo);
		ListView l = (ListView) v.findViewById(R.id.listView);

		TripInfo info = (TripInfo) this.getArguments().getSerializable("TRAIN");
		txtName.setText(info.name);
		// Selecting the view lets a single-line marquee scroll a long name, if the layout enables
		// marquee.
		txtName.setSelected(true);

		List<Place> stops = info.stops;
		txtNumber.setText(info.number);
		// Uses the first and last stop names. For example, stops A, B, C give "A - C" and a single
		// stop A gives "A - A", so at least one stop is required.
		txtRouteInfo.setText(stops.get(0).name + " - " + stops.get(stops.size() - 1).name);
		txtRouteInfo.setSelected(true);

		// Both stay null when the stored unit matches neither metric nor imperial. An unset
		// preference defaults to metric.
		String measurementSystem = null;
		Float distanceMultiplier = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String units = prefs.getString(this.getString(R.string.measurement_units),
				this.getString(R.string.unit_metric));
		if (units.equals(this.getString(R.string.unit_metric))) {
			measurementSystem = this.getString(R.string.metric_distance_label);
			distanceMultiplier = Float.parseFloat(this.getString(R.string.metric_distance_multiplier));
		} else if (units.equals(this.getString(R.string.unit_imperial))) {
			measurementSystem = this.getString(R.string.imperial_distance_label);
			distanceMultiplier = Float.parseFloat(this.getString(R.string.imperial_distance_multiplier));
		}

		boolean useRelativeTime = prefs.getBoolean(this.getString(R.string.use_relative_time), true);
		// The rows come from checkpoints computed from the stops, not from any saved progress,
		// since a train here has no tracked history.
		TrackingAdapter adapter = new TrackingAdapter(this.getActivity(),
				PaceTracker.compute(stops).checkpoints,
				null, measurementSystem, distanceMultiplier, useRelativeTime, false);
		adapter.stopTracking();
		l.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Train Route");
		builder.setView(v);
		builder.setPositiveButton("Add to trip", new AddTrainToTripListener(this, info));
		builder.setNegativeButton("Close", null);

		return builder.create();
	}
}
