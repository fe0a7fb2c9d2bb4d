/*
 * Searches with the search view's current text and the activity's filter when the delayed message
 * arrives.
 */
package com.velvanex.triplens.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the search that TrainSearchQueryListener schedules as message 1.
 */
final class TrainSearchQueryHandler
    implements
      Handler.Callback
{
    final TrainSearchActivity activity;

    TrainSearchQueryHandler(TrainSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage( Message message )
    {
        boolean consumed = false;
        switch (message.what)
        {
        case 1:
            // The text is read when the message is handled, not when it was scheduled, and
            // surrounding spaces are trimmed.
            String query = activity.searchView.getQuery().toString().trim();
            activity.performSearch(
                    query,
                    activity.filter );
            // Recorded after the search starts; onLoadFinished puts it in the subtitle when it is
            // not blank.
            activity.lastQuery = query;
            consumed = true;
            break;
        }
        return consumed;
    }
}
