/*
 * Clears the train search filter on a tap; the loader callbacks attach it to the empty results
 * view when a filtered search finds nothing.
 */
package com.velvanex.triplens.activity;

import android.view.View;

final class ClearFilterClickListener
    implements
      View.OnClickListener
{
    final TrainSearchLoaderCallbacks owner;

    ClearFilterClickListener(TrainSearchLoaderCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick( View view )
    {
        owner.activity.clearFilter();
    }
}
