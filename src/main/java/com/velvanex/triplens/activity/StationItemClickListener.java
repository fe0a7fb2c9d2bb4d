package com.velvanex.triplens.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velvanex.triplens.transfer.Place;

import org.apache.commons.lang3.ArrayUtils;

/**
 * An {@link AdapterView.OnItemClickListener} for a list of stations
 */
final class StationItemClickListener implements AdapterView.OnItemClickListener
{
    final StationSearchActivity activity;

    /** Constructs a new instance */
    StationItemClickListener(StationSearchActivity activity)
    {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onItemClick(AdapterView adapterView,    /* the AdapterView in which
        the click happened */
        View viewClicked, /* the view within the AdapterView that was clicked */
        int position,     /* the position of the view's adapter */
        long id           /* the row ID of the item that was clicked */)
    {
        // Each row view carries its Place as its tag.
        final Place place = (Place) viewClicked.getTag();

        // The call gets the list's checked ids after this click and the row's id. stations
        // gains the place when it returns true and loses it otherwise.
        if (ArrayUtils.contains(activity.listView.getCheckedItemIds(), id))
        {
            activity.adapter.stations.add(place);
        }
        else
        {
            activity.adapter.stations.remove(place);
        }
    }
}
