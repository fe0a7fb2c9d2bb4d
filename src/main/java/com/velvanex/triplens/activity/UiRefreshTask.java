package com.velvanex.triplens.activity;

/**
 * Runs updateMenu on the UI thread when the service reports onStart.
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
        owner.activity.updateMenu();
    }
}
