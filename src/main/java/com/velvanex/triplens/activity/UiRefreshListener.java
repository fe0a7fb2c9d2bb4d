package com.velvanex.triplens.activity;

import com.velvanex.triplens.service.OnStartListener;

/**
 * Fires tasks when events from the tracking service cause the UI to be
 * refreshed
 */
final class UiRefreshListener
    implements
      OnStartListener
{
    /**
     * Strong reference to the activity, used by the posted UiRefreshTask.
     */
    final TrackingActivity activity;

    UiRefreshListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
        // Posted to the UI thread because the connection handling touches the activity's views.
        activity.runOnUiThread( new UiRefreshTask(this) );
    }
}
