/*
 * On the UI thread after tracking stops, applies the keep-screen-on setting and shows a short
 * "Tracking Paused" toast.
 */
package com.velvanex.triplens.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class TrackingPausedTask
    implements
      Runnable
{
    final TrackingToastListener owner;

    TrackingPausedTask( TrackingToastListener owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences( owner.activity.getApplicationContext() );
        // The default shared preferences go to applyKeepScreenOn with true, where
        // TrackingResumedTask passes false.
        owner.activity.applyKeepScreenOn(
                preferences,
                true );
        Toast.makeText(
                owner.activity.getApplicationContext(),
                "Tracking Paused",
                Toast.LENGTH_SHORT ).show();
    }
}
