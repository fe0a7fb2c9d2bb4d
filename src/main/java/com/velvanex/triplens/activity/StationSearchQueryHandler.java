package com.velvanex.triplens.activity;

import android.os.Handler;
import android.os.Message;

/** Callback to handle search query */
final class StationSearchQueryHandler implements Handler.Callback
{
    final StationSearchActivity activity;

    /** Constructs a new instance */
    StationSearchQueryHandler(StationSearchActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     *
     * @return true if the message was essentially handled, i.e. no further processing should occur;
     *         otherwise false
     */
    @Override
    public final boolean handleMessage(Message msg)
    {
        // Only what == 1 is handled; any other message returns false so the Handler processes it
        // itself.
        if (msg.what == 1)
        {
            final String query = activity.searchView.getQuery().toString().trim();
            StationSearchActivity.runSearch(activity, query);

            // Stored after the search runs, trimmed, so it matches the query actually searched.
            activity.lastSearchQuery = query;

            return true;
        }

        return false;
    }
}
