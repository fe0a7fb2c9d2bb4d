/*
 * Toggles a station's highlight in the tracking list on long press and redraws the list.
 */
package com.velvanex.triplens.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velvanex.triplens.adapter.TrackingAdapter;

final class StationLongClickListener
    implements
      AdapterView.OnItemLongClickListener
{
    final TrackingActivity activity;

    StationLongClickListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick( AdapterView<?> adapterView,
            View view, int position, long id )
    {
        TrackingAdapter adapter = activity.adapter;
        // A position not yet highlighted is added; a highlighted one is passed to remove.
        if (!adapter.highlightedPositions.contains( position ))
        {
            adapter.highlightedPositions.add( position );
        }
        else
        {
            adapter.highlightedPositions.remove( position );
        }
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so the item click listener does not also run for
        // it.
        return true;
    }
}
