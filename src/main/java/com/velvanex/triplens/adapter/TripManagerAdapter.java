package com.velvanex.triplens.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.database2.CursorUtils;
import com.velvanex.triplens.util.TrackingUtils;

/**
 * An adapter used to display the list of saved trips with their route and the
 * time they were last modified or tracked.
 */
public final class TripManagerAdapter extends CursorAdapter {

    /** A utility to format the time values to user friendly strings. **/
    private TrackingUtils formatter;

    /** Flag specifying whether to show relative or absolute time. */
    private boolean useRelativeTime;

    /**
     * Instantiates a new trip manager adapter.
     * 
     * @param context
     *            the context
     */
    public TripManagerAdapter(final Context context) {
	// Starts without a cursor; one is supplied later, with a content observer registered on it.
	// The relative-time preference is read once here, and loadPreferences must be called again
	// when it changes.
	super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	formatter = new TrackingUtils();
	loadPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
	final LayoutInflater inflater = LayoutInflater.from(context);
	return inflater.inflate(R.layout.manage_trips_activity_list_item, null);
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
	final String tripName = CursorUtils.readString(cursor, "NAME");
	final String stationFrom = CursorUtils.readString(cursor, "STATIONFROM");
	final String stationTo = CursorUtils.readString(cursor, "STATIONTO");
	final long modifyTime = CursorUtils.readLong(cursor, "MODIFYTIME");
	// Boxed, so a null PROGRESSTIME can mark a trip that was never tracked.
	final Long progressTime = CursorUtils.readLong(cursor, "PROGRESSTIME");

	// get views
	final TextView txtName = (TextView) view.findViewById(R.id.txtName);
	final TextView txtRouteInfo = (TextView) view.findViewById(R.id.txtRouteInfo);
	final TextView txtLastSavedTime = (TextView) view.findViewById(R.id.txtLastSavedTime);

	// set view values
	txtName.setText(tripName);
	txtRouteInfo.setText(stationFrom + " - " + stationTo);
	// A trip that has been tracked shows its last tracked time; any other trip shows its created
	// or modified time.
	if (progressTime == null) {
	    txtLastSavedTime.setText("Created/Modified " + formatter.formatRelativeTime(modifyTime, useRelativeTime));
	} else {
	    txtLastSavedTime.setText("Last tracked " + formatter.formatRelativeTime(progressTime, useRelativeTime));
	}
	// The tag holds the trip name, so a click handler can identify the row.
	view.setTag(tripName);
    }

    /**
     * Loads the preferences from SharedPreferences object. To be called when
     * preference has changed.
     * 
     * @param context
     *            The Context.
     * @param sp
     *            The SharedPreferences object.
     */
    public final void loadPreferences(final Context context, final SharedPreferences sp) {
	// Defaults to relative time when the preference is unset. A new value affects only rows bound
	// afterwards, so the list must be refreshed to update rows already on screen.
	useRelativeTime = sp.getBoolean(context.getString(R.string.use_relative_time), true);
    }
}
