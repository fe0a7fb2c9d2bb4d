/*
 * Starts the action mode on the first tap of a search result, and on later taps invalidates it so
 * onPrepareActionMode runs again for the new checked row.
 */
package com.velvanex.triplens.activity;

import android.view.View;
import android.widget.AdapterView;

final class TrainSearchItemClickListener
    implements
      AdapterView.OnItemClickListener
{
    final TrainSearchActivity activity;

    TrainSearchItemClickListener(TrainSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick( AdapterView<?> adapterView, View view,
            int position, long id )
    {
        if (activity.actionMode != null)
        {
            activity.actionMode.invalidate();
        }
        else
        {
            // The started mode is stored on the activity; the action mode callback sets it back to
            // null when the mode closes.
            activity.actionMode = activity
                    .startActionMode( activity.actionModeCallback );
        }
    }
}
