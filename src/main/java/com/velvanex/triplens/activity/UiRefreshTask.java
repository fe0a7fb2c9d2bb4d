package com.velvanex.triplens.activity;

/**
 * Handles the service connection on the UI thread once the service reports the trip loaded.
 */
final class UiRefreshTask
    implements
      Runnable
{
    final UiRefreshListener owner;

    UiRefreshTask( UiRefreshListener owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.activity.onTrackingServiceConnected();
    }
}
