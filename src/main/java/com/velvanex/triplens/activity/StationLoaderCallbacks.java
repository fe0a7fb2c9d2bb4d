/*
 * Runs a cursor loader that queries the stations content URI and feeds the rows into the owning
 * StationSearchActivity. onCreateLoader builds the query, filtering by name or code only when the
 * loader arguments carry a SEARCH_STRING. onLoadFinished swaps the cursor into the activity's
 * adapter, shows either the list or the empty view, and then restores checked items. onLoaderReset
 * hides the list and detaches the cursor. The activity's listView, emptyView and adapter fields
 * are shared state that this class writes.
 */
package com.velvanex.triplens.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

/** Callbacks to manage query of stations */
final class StationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{
    final StationSearchActivity activity;

    private String[] projection;
    private String selection;
    private String sortOrder;

    /** Constructs a new instance */
    StationLoaderCallbacks(StationSearchActivity activity)
    {
        this.activity = activity;

        projection = new String[]
            {"_id", "CODE", "NAME", "STATE", "LATITUDE", "LONGITUDE" };

        // Both placeholders get the same pattern, so a row matches when either its name or its
        // code matches.
        selection = "NAME like ? or CODE like ?";

        sortOrder = "NAME";
    }

    /** {@inheritDoc} */
    @Override
    public final void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data)
    {
        // moveToFirst is false only when the result has no rows, and then the empty view replaces
        // the list.
        if (data.moveToFirst())
        {
            activity.emptyView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.listView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        }

        activity.adapter.changeCursor(null);
        activity.adapter.changeCursor(data);

        // Runs after the new cursor is set, so the restored checked state applies to the new rows.
        StationSearchActivity.refreshCheckedItems(activity);
    }

    /** {@inheritDoc} */
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        final Uri baseUri = Uri.parse("content://com.velvanex.triplens.stations");
        final String[] newSelectionArgs;
        final CursorLoader cursorLoader;

        // With null arguments, or arguments without a search key, every station is loaded, ordered
        // by name.
        if (args != null)
        {
            if (args.containsKey("SEARCH_STRING"))
            {
                final String searchString = args.getString("SEARCH_STRING");
                // Example: the search string "ab" binds "%ab%" to both placeholders, which matches
                // any name or code containing "ab".
                newSelectionArgs = new String[] {"%" + searchString + "%", "%" + searchString + "%"};

                cursorLoader = new CursorLoader(activity, baseUri, projection, selection,
                    newSelectionArgs, sortOrder);
            }
            else
            {
                cursorLoader = new CursorLoader(activity, baseUri, projection, null, null,
                    sortOrder);
            }
        }
        else
        {
            cursorLoader = new CursorLoader(activity, baseUri, projection, null, null, sortOrder);
        }

        return cursorLoader;
    }

    /** {@inheritDoc} */
    @Override
    public final void onLoaderReset(Loader<Cursor> cursorLoader)
    {
        // The list is hidden as well as emptied because its cursor is no longer valid.
        activity.listView.setVisibility(View.GONE);
        activity.adapter.changeCursor(null);
    }
}
