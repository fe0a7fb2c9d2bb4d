package com.velvanex.triplens.activity;

import com.velvanex.triplens.adapter.OnItemCheckedListener;

/** Listens for item checked events from list */
final class ItemCheckListener implements OnItemCheckedListener
{
    final StationSearchActivity activity;

    /** Constructs a new instance */
    ItemCheckListener(StationSearchActivity activity)
    {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onItemChecked(int position, boolean checked)
    {
        // Adapter positions leave out header rows but list positions count them. With one header,
        // adapter position 0 is list position 1.
        activity.listView.setItemChecked
        (
            activity.listView.getHeaderViewsCount() + position,
            checked
        );
    }
}
