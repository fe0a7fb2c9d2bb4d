/*
 * Builds the cursor loader for the train search and shows its results. onCreateLoader turns an
 * optional search string and an optional itinerary filter into an SQL selection on the trains
 * content provider. onLoadFinished swaps the cursor into the activity's adapter, switches between
 * the list and the empty view, restores a checked row and sets the subtitle. searchQuery carries
 * over between loads and picks the empty-view message.
 */
package com.velvanex.triplens.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.transfer.Itinerary;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class TrainSearchLoaderCallbacks
    implements
      LoaderManager.LoaderCallbacks
{
    final TrainSearchActivity activity;

    /**
     * Updated only when a load carries SEARCH_STRING, so a load without it keeps the previous
     * query.
     */
    private String            searchQuery;

    private String[]          projection;

    private String            sortOrder;

    TrainSearchLoaderCallbacks(TrainSearchActivity activity) {
        this.activity = activity;
        // Columns returned for each train; a cursor adapter needs the _id column.
        projection = new String[]{"_id", "NUMBER", "NAME", "STATIONFROM",
                "STATIONTO"};
        sortOrder = "NUMBER";
    }

    @Override
    public final void onLoadFinished( Loader loader,
            Object data )
    {
        Cursor cursor = (Cursor) data;
        // moveToFirst returns false for an empty cursor, which selects the empty view.
        if (cursor.moveToFirst())
        {
            activity.emptyView.setVisibility( View.GONE );
            activity.resultsList.setVisibility( View.VISIBLE );
        }
        else
        {
            // With no filter, or when StringUtils.isBlank( searchQuery ) is false, the user is told to try
            // another search. Otherwise a tap on the empty view clears the filter.
            if (activity.filter == null
                    || !StringUtils.isBlank( searchQuery ))
            {
                ((TextView) activity.emptyView.findViewById( R.id.txtSubtitle ))
                        .setText( "Try another search" );
                activity.emptyView.setOnClickListener( null );
            }
            else
            {
                ((TextView) activity.emptyView.findViewById( R.id.txtSubtitle ))
                        .setText( "Tap to clear filter" );
                activity.emptyView
                        .setOnClickListener( new ClearFilterClickListener(this) );
            }
            activity.resultsList.setVisibility( View.GONE );
            activity.emptyView.setVisibility( View.VISIBLE );
        }
        // changeCursor closes the cursor it replaces, so the first call releases the previous
        // result before the new one is attached.
        activity.cursorAdapter.changeCursor( null );
        activity.cursorAdapter.changeCursor( cursor );
        // A remembered checked position is checked again and scrolled to, and the action mode is
        // restarted and refreshed.
        if (activity.checkedPosition != null)
        {
            activity.resultsList.setItemChecked(
                    activity.checkedPosition,
                    true );
            activity.resultsList.setSelection( activity.checkedPosition );
            activity.actionMode = activity
                    .startActionMode( activity.actionModeCallback );
            activity.refreshActionMode();
        }
        // Stays null unless StringUtils.isNotBlank( lastQuery ) holds, and a null subtitle clears any previous one.
        String subtitle = null;
        if (StringUtils.isNotBlank( activity.lastQuery ))
        {
            subtitle = "Search results for '" + activity.lastQuery + "'";
        }
        activity.setSubtitleText( subtitle );
    }

    @Override
    public final Loader onCreateLoader( int id, Bundle args )
    {
        // With no args, selection and selectionArgs stay null, so every train is returned, sorted by
        // NUMBER.
        Uri uri = Uri.parse( "content://com.velvanex.triplens.trains" );
        String selection = null;
        String[] selectionArgs = null;

        if (args != null)
        {
            if (args.containsKey( "SEARCH_STRING" ))
            {
                searchQuery = args
                        .getString( "SEARCH_STRING" );
                // Each of the four placeholders gets the query wrapped in %, so "ab" matches any
                // train whose NAME, NUMBER, STATIONFROM or STATIONTO contains ab.
                selectionArgs = new String[]{"%" + searchQuery + "%",
                        "%" + searchQuery + "%", "%" + searchQuery + "%",
                        "%" + searchQuery + "%"};
                selection = "(NAME like ? or NUMBER like ? or STATIONFROM like ? or STATIONTO like ?)";
            }

            if (args.containsKey( "FILTER" ))
            {
                Itinerary filter = (Itinerary) args
                        .getSerializable( "FILTER" );
                // Route ids are turned into strings because selectionArgs takes only strings.
                List<Long> trainIds = filter.routes;
                List<String> trainIdStrings = new ArrayList<String>();
                for (Long trainId : trainIds)
                {
                    trainIdStrings.add( Long.toString( trainId.longValue() ) );
                }
                // Selection and args are set together, so this branch means a search string was
                // given. The id clause is joined with and, and its args come after the four search
                // args in the same order as the ? marks. For example, query "ab" with routes 7 and
                // 9 gives "(NAME like ? ...) and _id in(?,?)" with "%ab%" four times, then "7" and
                // "9".
                if (selection != null && selectionArgs != null)
                {
                    selection += " and _id in("
                            + StringUtils.repeat(
                                    "?",
                                    ",",
                                    trainIds.size() ) + ")";
                    selectionArgs = ArrayUtils.addAll(
                            selectionArgs,
                            trainIdStrings
                                    .toArray( new String[trainIdStrings.size()] ) );
                }
                else
                {
                    // With a filter only, repeat("?", ",", 2) gives "?,?", so routes 7 and 9 give
                    // "_id in(?,?)" with args "7" and "9".
                    selection = "_id in("
                            + StringUtils.repeat( "?", ",", trainIds.size() )
                            + ")";
                    selectionArgs = trainIdStrings
                            .toArray( new String[trainIdStrings.size()] );
                }
            }
        }
        return new CursorLoader(
                activity,
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder );
    }

    @Override
    public final void onLoaderReset( Loader loader )
    {
        // Detaches the adapter from the cursor the reset loader owned.
        activity.cursorAdapter.changeCursor( null );
    }
}
