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

/**
 * Lists saved trips from a cursor with NAME, STATIONFROM and STATIONTO columns. Each row view is
 * tagged with its trip name.
 */
public final class HomeTripCursorAdapter extends CursorAdapter {
    /** The tag. */
    public final String tag = getClass().getSimpleName();

    /**
     * Instantiates a new home trip cursor adapter.
     * 
     * @param context
     *            the context
     */
    public HomeTripCursorAdapter(final Context context) {
	// Starts without a cursor; one is supplied later, with a content observer registered on it, so
	// changes to that cursor's data refresh the list.
	super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
	final LayoutInflater inflater = LayoutInflater.from(context);
	return inflater.inflate(R.layout.home_activity_list_item, null);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
	final String tripName = CursorUtils.readString(cursor, "NAME");
	final String stationFrom = CursorUtils.readString(cursor, "STATIONFROM");
	final String stationTo = CursorUtils.readString(cursor, "STATIONTO");

	// get views
	final TextView txtTripName = (TextView) view.findViewById(R.id.txtTripName);
	final TextView txtRouteInfo = (TextView) view.findViewById(R.id.txtRouteInfo);

	// set view values
	txtTripName.setText(tripName);
	txtRouteInfo.setText(stationFrom + " - " + stationTo);
	// The tag holds the trip name, so a click handler can identify the row without reading the
	// cursor.
	view.setTag(tripName);
    }

}
