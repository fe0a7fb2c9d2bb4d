/*
 * Turns a picked From suggestion into a Place from the adapter's cursor row and stores it as the
 * fragment's fromStation. It then moves focus to the To field so the user can carry on typing.
 */
package com.velvanex.triplens.filter;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;

import com.velvanex.triplens.database2.CursorUtils;
import com.velvanex.triplens.transfer.Place;

final class FromStationClickListener implements AdapterView.OnItemClickListener {

	final FilterFragment fragment;
	private final StationAdapter adapter;

	FromStationClickListener(FilterFragment fragment, StationAdapter adapter) {
		this.fragment = fragment;
		this.adapter = adapter;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the adapter's cursor moved to the clicked row, so every column read here
		// must be in StationAdapter's projection.
		Cursor cursor = (Cursor) adapter.getItem(position);
		Place station = new Place(
				CursorUtils.readInteger(cursor, BaseColumns._ID),
				CursorUtils.readString(cursor, "CODE"),
				CursorUtils.readString(cursor, "NAME"),
				CursorUtils.readString(cursor, "STATE"),
				CursorUtils.readDouble(cursor, "LATITUDE"),
				CursorUtils.readDouble(cursor, "LONGITUDE")
		);

		// No text is set here; the field's text comes from the adapter's convertToString, which
		// gives this station's label.
		fragment.fromStation = station;
		fragment.toStationView.requestFocus();
	}
}
