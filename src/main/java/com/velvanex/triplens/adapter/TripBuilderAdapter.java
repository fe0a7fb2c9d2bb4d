package com.velvanex.triplens.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.transfer.Place;

import java.util.List;

/**
 * Shows the stops of a trip being built. Labels depend on position, so every row's label can
 * change when a stop is added or removed.
 */
public final class TripBuilderAdapter extends ArrayAdapter<Place> {
    /** The tag. */
    public final String tag = getClass().getSimpleName();

    /** The list of stops. */
    public List<Place> stops;

    /**
     * Instantiates a new trip builder adapter.
     * 
     * @param context
     *            the context
     * @param stops
     *            the list of stops.
     */
    public TripBuilderAdapter(final Context context, final List<Place> stops) {
	// Resource ids are 0 because getView inflates its own layout. The same list object goes to the
	// superclass and into stops, so changes to stops change what is shown.
	super(context, 0, 0, stops);
	this.stops = stops;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
	if (convertView == null) {
	    convertView = LayoutInflater.from(getContext()).inflate(R.layout.trip_builder_activity_list_item, null);
	}

	// get views
	final TextView txtStationName = (TextView) convertView.findViewById(R.id.txtStationName);
	final TextView txtStationCode = (TextView) convertView.findViewById(R.id.txtStationCode);
	final TextView txtState = (TextView) convertView.findViewById(R.id.txtState);
	final TextView txtStopNumber = (TextView) convertView.findViewById(R.id.txtStopNumber);

	// set view values
	txtStationName.setText(getItem(position).name);
	txtStationCode.setText(getItem(position).code);
	txtState.setText(getItem(position).state);
	// With three stops the labels are "start", "stop 1", "destination". A single stop reads
	// "start", since position 0 is checked first.
	txtStopNumber.setText(position == 0 ? "start" : (position == (getCount() - 1) ? "destination" : ("stop "
		+ position)));
	return convertView;
    }

    /**
     * Clear and replace all the items in the list with the specified item.
     * 
     * @param items
     *            the new set of items.
     */
    public void replaceAll(final List<Place> items) {
	// Works on the shared list directly, bypassing ArrayAdapter's methods, so the list view must
	// be notified here.
	stops.clear();
	stops.addAll(items);
	notifyDataSetChanged();
    }

    @Override
    public void clear() {
	// Clears the shared list directly instead of calling the superclass, so the notification is
	// sent here.
	stops.clear();
	notifyDataSetChanged();
    }
}
