package com.velvanex.triplens.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.database2.CursorUtils;
import com.velvanex.triplens.transfer.Place;

import java.util.List;

/**
 * Lists station search results. Each row is tagged with a Place built from its cursor row. The
 * listener is told whether that Place is among the selected stations.
 */
public final class StationSearchCursorAdapter extends CursorAdapter {

    /** The OnItemCheckedListener. */
    private OnItemCheckedListener listener;

    /** The selected stations. */
    public List<Place> stations;

    /**
     * Instantiates a new station search cursor adapter.
     * 
     * @param context
     *            the context
     * @param stations
     *            the selected stations
     * @param listener
     *            the onItemCheckedListener.
     */
    public StationSearchCursorAdapter(final Context context, final List<Place> stations,
	    final OnItemCheckedListener listener) {
	// Starts without a cursor; one is supplied later, with a content observer registered on it.
	super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	this.stations = stations;
	this.listener = listener;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
	final LayoutInflater inflater = LayoutInflater.from(context);
	return inflater.inflate(R.layout.station_search_activity_list_item, null);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
	final int id = CursorUtils.readInteger(cursor, "_id");
	final String code = CursorUtils.readString(cursor, "CODE");
	final String name = CursorUtils.readString(cursor, "NAME");
	final String state = CursorUtils.readString(cursor, "STATE");
	final double latitude = CursorUtils.readDouble(cursor, "LATITUDE");
	final double longitude = CursorUtils.readDouble(cursor, "LONGITUDE");

	// A new Place is built on every bind, so the lookup in stations relies on Place.equals rather
	// than on identity.
	final Place place = new Place(id, code, name, state, latitude, longitude);

	// get views
	final TextView txtStationName = (TextView) view.findViewById(R.id.txtStationName);
	final TextView txtState = (TextView) view.findViewById(R.id.txtState);
	final TextView txtStationCode = (TextView) view.findViewById(R.id.txtStationCode);

	// set view values
	txtStationName.setText(name);
	txtStationCode.setText(code);
	txtState.setText(state);
	view.setTag(place);

	// inform the listener
	if (listener != null) {
	    // This runs on every bind, including rebinds of recycled rows while scrolling. The
	    // listener may therefore hear about the same position many times.
	    listener.onItemChecked(cursor.getPosition(), stations.contains(place));
	}
    }
}
