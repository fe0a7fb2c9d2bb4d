/*
 * On the UI thread after tracking starts, applies the keep-screen-on setting and shows a short
 * "Tracking Resumed" toast.
 */
package com.velvanex.triplens.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class TrackingResumedTask
    implements
      Runnable
{
    final TrackingToastListener owner;

    TrackingResumedTask( TrackingToastListener owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences( owner.activity.getApplicationContext() );
        // The default shared preferences go to applyKeepScreenOn with false, where
        // TrackingPausedTask passes true.
        owner.activity.applyKeepScreenOn(
                preferences,
                false );
        Toast.makeText(
                owner.activity.getApplicationContext(),
                "Tracking Resumed",
                Toast.LENGTH_SHORT ).show();
    }
}
