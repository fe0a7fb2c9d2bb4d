/*
 * Delays the train search while the user types in the search box.
 */
package com.velvanex.triplens.activity;

import com.actionbarsherlock.widget.SearchView;

final class TrainSearchQueryListener
    implements
      SearchView.OnQueryTextListener
{
    final TrainSearchActivity activity;

    TrainSearchQueryListener(TrainSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit( String query )
    {
        // Returning false leaves the search view's own submit handling in place.
        return false;
    }

    @Override
    public final boolean onQueryTextChange( String query )
    {
        // Any pending search is cancelled and a new one is set 750 ms out, so the search runs only
        // once the text has not changed for 750 ms.
        activity.searchHandler.removeMessages( 1 );
        activity.searchHandler.sendEmptyMessageDelayed(
                1,
                750 );
        return true;
    }
}
