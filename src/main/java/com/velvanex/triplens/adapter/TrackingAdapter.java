package com.velvanex.triplens.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.velvanex.model.CheckpointState;
import com.velvanex.triplens.R;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.util.TrackingUtils;
import com.velvanex.trip.Checkpoint;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shows a tracked trip's checkpoints with a state colour, event label, time, halt duration and
 * remaining distance. Details are visible for active states, highlighted positions, and all rows
 * once tracking stops.
 */
public final class TrackingAdapter extends ArrayAdapter<Checkpoint> {
    // The tag.
    public final String tag = getClass().getSimpleName();

    /**
     * A utility to format the time values to user friendly strings.
     **/
    private TrackingUtils timeFormatter;

    /**
     * The positions in the list whose details are always shown.
     **/
    public Set<Integer> highlightedPositions;

    /** The unit label used when formatting the remaining distance. */
    public String distanceLabel;

    /** The unit conversion multiplier used when formatting the remaining distance. */
    public float distanceMultiplier;

    /** Flag specifying whether to show relative time or absolute time. */
    public boolean showRelativeTime;

    /** Flag specifying whether to show distance details when formatting the remaining distance. */
    public boolean showDistanceDetails;

    /** Flag specifying whether the live tracking is stopped. */
    private boolean trackingStopped;

    /** Stores the last set of displayed strings, used for animating. */
    private SparseArray<String> lastDistanceTexts;

    /**
     * Instantiates a new tracking adapter.
     * 
     * @param context
     *            The context.
     * @param checkpoints
     *            The list of checkpoints.
     * @param highlightedPositions
     *            The positions in the list whose details are always shown.
     * @param distanceLabel
     *            The unit label used when formatting the remaining distance.
     * @param distanceMultiplier
     *            The unit conversion multiplier.
     * @param showRelativeTime
     *            The flag specifying whether to show relative time or absolute
     *            time.
     * @param showDistanceDetails
     *            The flag specifying whether to show distance details.
     */
    public TrackingAdapter(final Context context, final List<Checkpoint> checkpoints,
	    final Set<Integer> highlightedPositions, final String distanceLabel, final float distanceMultiplier,
	    final boolean showRelativeTime, final boolean showDistanceDetails) {
	// Resource ids are 0 because getView inflates its own layout.
	super(context, 0, 0, checkpoints);
	this.highlightedPositions = highlightedPositions;
	this.distanceLabel = distanceLabel;
	this.distanceMultiplier = distanceMultiplier;
	this.showRelativeTime = showRelativeTime;
	this.showDistanceDetails = showDistanceDetails;

	timeFormatter = new TrackingUtils();

	// Holds the distance text last shown at each list position, used to decide whether a change
	// animates.
	lastDistanceTexts = new SparseArray<String>();
    }

    /**
     * Instantiates a new tracking adapter.
     * 
     * @param context
     *            The context.
     * @param checkpoints
     *            The list of checkpoints.
     * @param distanceLabel
     *            The unit label used when formatting the remaining distance.
     * @param distanceMultiplier
     *            The unit conversion multiplier.
     * @param showRelativeTime
     *            The flag specifying whether to show relative time or absolute
     *            time.
     * @param showDistanceDetails
     *            The flag specifying whether to show distance details.
     */
    public TrackingAdapter(final Context context, final List<Checkpoint> checkpoints, final String distanceLabel,
	    final float distanceMultiplier, final boolean showRelativeTime, final boolean showDistanceDetails) {
	// Passes no highlighted positions; getView checks for null. Only the tracking state and the
	// checkpoint state then decide which rows show details.
	this(context, checkpoints, null, distanceLabel, distanceMultiplier, showRelativeTime, showDistanceDetails);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
	ViewHolder viewHolder = null;
	if (convertView == null) {
	    convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_activity_list_item, null);
	    // Use a view holder to minimize findViewById() calls during list
	    // view scroll - efficiency
	    viewHolder = new ViewHolder();
	    viewHolder.remainingDistance = (TextSwitcher) convertView.findViewById(R.id.tsRemainingDistance);
	    // The factory builds the switcher's two text views. It must be set before setText or
	    // setCurrentText is called.
	    viewHolder.remainingDistance.setFactory(new TextSwitcherFactory(this));
	    viewHolder.stateIndicator = (ImageView) convertView.findViewById(R.id.imgStateIndicator);
	    viewHolder.stationState = (TextView) convertView.findViewById(R.id.txtStationState);
	    viewHolder.crossingTime = (TextView) convertView.findViewById(R.id.txtCrossingTime);
	    viewHolder.stationName = (TextView) convertView.findViewById(R.id.txtStationName);
	    viewHolder.stationCode = (TextView) convertView.findViewById(R.id.txtStationCode);
	    viewHolder.interpunct = (TextView) convertView.findViewById(R.id.txtInterpunct);
	    viewHolder.state = (TextView) convertView.findViewById(R.id.txtState);
	    viewHolder.stopNumber = (TextView) convertView.findViewById(R.id.txtStopNumber);
	    convertView.setTag(viewHolder);
	} else {
	    // A recycled row always carries the ViewHolder stored when it was inflated.
	    viewHolder = (ViewHolder) convertView.getTag();
	}
	final Checkpoint cp = getItem(position);

	// stateIndicator imageview
	final ImageView imgStateIndicator = viewHolder.stateIndicator;
	// Green for approaching, next and reached; red for crossed; orange for nearby and potentially
	// reached; yellow for upcoming. Every other state, RAW included, is grey.
	switch (cp.state) {
	case APPROACHING:
	case NEXT:
	case REACHED:
	    imgStateIndicator.setImageResource(R.drawable.rectangle_green);
	    break;
	case CROSSED:
	    imgStateIndicator.setImageResource(R.drawable.rectangle_red);
	    break;
	case NEARBY:
	case POTENTIALLY_REACHED:
	    imgStateIndicator.setImageResource(R.drawable.rectangle_orange);
	    break;
	case UPCOMING:
	    imgStateIndicator.setImageResource(R.drawable.rectangle_yellow);
	    break;
	default:
	    imgStateIndicator.setImageResource(R.drawable.rectangle_grey);
	    break;
	}

	// Stop event & Stop number labels
	if (cp.state == CheckpointState.RAW) {
	    // A RAW checkpoint shows its position label as the state line and has no stop number.
	    viewHolder.stationState.setText(describePosition(position));
	    viewHolder.stopNumber.setText(null);
	} else {
	    viewHolder.stationState.setText(TrackingUtils.getEventLabel(cp.state));
	    // the position of the checkpoint in the list of checkpoint is
	    // treated as the stop number
	    viewHolder.stopNumber.setText(describePosition(position).toLowerCase(Locale.ENGLISH));
	}
	// Crossing time
	if (cp.state == CheckpointState.CROSSED && cp.crossedTime != null) {
	    viewHolder.crossingTime.setText(timeFormatter.formatRelativeTime(cp.crossedTime, showRelativeTime));

	    // if cp is not the source place, get the halt duration and replace
	    // the stop number with that value
	    if (position > 0) {
		Long haltDuration = null;
		if (cp.crossedTime != null && cp.reachedTime != null) {
		    // Milliseconds past the reached time, taken as the halt.
		    final long currentHaltDuration = cp.crossedTime - cp.reachedTime;

		    // accept the halt only if 80% of it lasts at least a minute
		    if ((long) (currentHaltDuration * 0.8) >= DateUtils.MINUTE_IN_MILLIS) {
			haltDuration = currentHaltDuration;
		    }
		}

		if (haltDuration != null) {
		    // Replaces the position label set above with the halt duration.
		    viewHolder.stopNumber.setText(TrackingUtils.formatHaltDuration(haltDuration));
		}
	    }

	} else if (cp.state == CheckpointState.REACHED && cp.reachedTime != null) {
	    // display the reached time at REACHED state
	    if (position > 0) {
		viewHolder.crossingTime.setText(timeFormatter.formatRelativeTime(cp.reachedTime, showRelativeTime));
	    } else {
		// The start row gets no reached time here, and drops a recycled row's time.
		viewHolder.crossingTime.setText(null);
	    }
	} else {
	    // Cleared because the row view may be recycled from another checkpoint.
	    viewHolder.crossingTime.setText(null);
	}
	// Remaining distance
	final String currentDistance = lastDistanceTexts.get(position);
	// The start row shows no distance while it is still RAW.
	String newDistance =
		(CheckpointState.RAW == cp.state && position == 0) ? null : TrackingUtils.formatDistanceRange(cp,
			distanceLabel, distanceMultiplier, showDistanceDetails);
	if (newDistance != null) {
	    // Lower-cased before the comparison, so a change in case alone never animates.
	    newDistance = newDistance.toLowerCase(Locale.ENGLISH);
	}

	// Animate only when a previously shown distance text has changed.
	if (currentDistance == null || newDistance == null || newDistance.equals(currentDistance)) {
	    viewHolder.remainingDistance.setCurrentText(newDistance);
	} else {
	    viewHolder.remainingDistance.setText(newDistance);
	}

	// store the distance text
	lastDistanceTexts.put(position, newDistance);

	// The cast assumes every checkpoint's stop is a Place.
	final Place stop = (Place) cp.stop;
	// set view values
	viewHolder.stationName.setText(stop.name);
	viewHolder.state.setText(stop.state);
	viewHolder.stationCode.setText(stop.code);
	// set active item color
	if (cp.state == CheckpointState.REACHED) {
	    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.active_list_item));
	} else {
	    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
	}
	// hide bottom layout except for highlighted items
	if (trackingStopped || isActiveStatus(cp.state)
		|| (highlightedPositions != null && highlightedPositions.contains(position))) {
	    viewHolder.stationCode.setVisibility(View.VISIBLE);
	    viewHolder.interpunct.setVisibility(View.VISIBLE);
	    viewHolder.state.setVisibility(View.VISIBLE);
	    viewHolder.stopNumber.setVisibility(View.VISIBLE);
	} else {
	    viewHolder.stationCode.setVisibility(View.GONE);
	    viewHolder.interpunct.setVisibility(View.GONE);
	    viewHolder.state.setVisibility(View.GONE);
	    viewHolder.stopNumber.setVisibility(View.GONE);
	}
	return convertView;
    }

    /**
     * Describes the position.
     * 
     * @param position
     *            The position as zero based index.
     * @return The position as String.
     */
    private String describePosition(final int position) {
	// With five checkpoints the labels are "Start", "Stop 1", "Stop 2", "Stop 3", "Destination".
	// One checkpoint yields "Start".
	return (position == 0) ? "Start" : (position == getCount() - 1) ? "Destination" : "Stop " + position;
    }

    /**
     * Clear and replace all the items in the list with the specified item.
     * 
     * @param items
     *            the new set of items.
     */
    public void replaceAll(final List<Checkpoint> items) {
	// Positions cached in lastDistanceTexts are kept, so a new checkpoint's text is compared with
	// the old text at its position.
	clear();
	for (final Checkpoint checkpoint : items) {
	    add(checkpoint);
	}
    }

    /**
     * Checks if is active status.
     * 
     * @param status
     *            The event status.
     * @return true, if is active status.
     */
    private static boolean isActiveStatus(final CheckpointState status) {
	// Active states are NEXT, NEARBY, APPROACHING and REACHED. Such rows always show details and
	// are never clickable.
	return (status == CheckpointState.NEXT) || (status == CheckpointState.NEARBY)
		|| (status == CheckpointState.APPROACHING) || (status == CheckpointState.REACHED);
    }

    @Override
    public boolean isEnabled(final int position) {
	// Nothing is clickable after tracking stops. Otherwise, rows in an active state are not
	// clickable.
	return trackingStopped ? false : isActiveStatus(getItem(position).state) ? false : super.isEnabled(position);
    }

    /**
     * To be called when live tracking has been stopped.
     */
    public void stopTracking() {
	// Nothing here resets this flag. The redraw shows details on every row and disables them all.
	trackingStopped = true;
	notifyDataSetChanged();
    }
}
