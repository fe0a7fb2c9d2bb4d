/*
 * Supplies station suggestions to both auto-complete fields. It queries the station content
 * provider off the main thread and shows each row as "NAME (CODE)". The click listeners read the
 * returned rows back into Place objects.
 */
package com.velvanex.triplens.filter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.database2.CursorUtils;

import org.apache.commons.lang3.StringUtils;

final class StationAdapter extends CursorAdapter {

	private Context context;
	
	public StationAdapter(Context context) {
    	// Starts with no cursor; each filter result is swapped in by CursorAdapter.
    	super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    	this.context = context;
    }
	
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.station_auto_complete_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	((TextView)view).setText(FilterFragment.formatStationLabel(
				CursorUtils.readString(cursor, "NAME"), 
				CursorUtils.readString(cursor, "CODE")));
    }
    
    /**
     * This text replaces the field's content when a row is picked; it is the same label
     * isEnteredTextValid expects, so no alert appears.
     */
    public CharSequence convertToString(Cursor cursor) {
    	return FilterFragment.formatStationLabel(
    			CursorUtils.readString(cursor, "NAME"), 
    			CursorUtils.readString(cursor, "CODE"));
    }
    
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    	Uri uri = Uri.parse("content://com.velvanex.triplens.stations");

    	String[] projection = new String[] {
    			BaseColumns._ID, 
    			"CODE", 
    			"NAME",
    			"STATE",
    			"LATITUDE",
    			"LONGITUDE",
    			"NAME||' ('||CODE||')' AS SEARCHFIELD"
    	};

    	String selection;
    	String selectionArgs[];
    	Cursor cur = null;
    	// A blank constraint returns null, which leaves the list with no suggestions.
    	if (StringUtils.isNotBlank(constraint)){
	    	selection = "SEARCHFIELD like ?";
	    	// The constraint is space-normalised and wrapped in %, so typing " ab  c" searches for
	    	// "%ab c%" anywhere in the label.
	    	selectionArgs =	new String[]{"%" + StringUtils.normalizeSpace(constraint.toString()) + "%"};
	    	// The order clause also carries a LIMIT, so at most six suggestions are returned,
	    	// sorted by name.
	    	cur = context.getContentResolver().query(uri, projection, selection, selectionArgs, "NAME LIMIT 6"); 
    	}
        return cur;
    }
    

}
