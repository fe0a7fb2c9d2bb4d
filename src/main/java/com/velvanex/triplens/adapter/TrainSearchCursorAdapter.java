/*
 * Fills each train search row from the current cursor row: NUMBER, NAME, STATIONFROM and STATIONTO
 * are read through CursorUtils and written into three text views, the two stations joined as a
 * route. The adapter starts without a cursor and observes the one supplied later. newView only
 * inflates the row layout; bindView does all filling, on new and recycled rows alike.
 */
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

public final class TrainSearchCursorAdapter extends CursorAdapter {

    /**
     * Instantiates a new train search cursor adapter.
     * 
     * @param context
     *            the context
     */
    public TrainSearchCursorAdapter(final Context context) {
	// Starts without a cursor; one is supplied later, with a content observer registered on it.
	super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
	final LayoutInflater inflater = LayoutInflater.from(context);
	// With a null parent, layout parameters declared on the layout's root are not applied to the
	// row.
	return inflater.inflate(R.layout.train_search_activity_list_item, null);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
	final String number = CursorUtils.readString(cursor, "NUMBER");
	final String name = CursorUtils.readString(cursor, "NAME");
	final String stationFrom = CursorUtils.readString(cursor, "STATIONFROM");
	final String stationTo = CursorUtils.readString(cursor, "STATIONTO");

	// get views
	final TextView txtNumber = (TextView) view.findViewById(R.id.txtNumber);
	final TextView txtTrainName = (TextView) view.findViewById(R.id.txtTrainName);
	final TextView txtRouteInfo = (TextView) view.findViewById(R.id.txtRouteInfo);

	// set view values
	txtNumber.setText(number);
	txtTrainName.setText(name);
	// Stations "A" and "B" show as "A - B".
	txtRouteInfo.setText(stationFrom + " - " + stationTo);
    }

}
