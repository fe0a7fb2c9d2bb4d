/*
 * Reports a GPS timeout on the UI thread, both in the activity subtitle and as a long toast.
 */
package com.velvanex.triplens.activity;

import android.widget.Toast;

final class GpsTimeoutTask
    implements
      Runnable
{
    final TrackingToastListener owner;

    GpsTimeoutTask( TrackingToastListener owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.activity.setSubtitleText( "GPS timed out" );
        Toast.makeText(
                owner.activity.getApplicationContext(),
                "GPS connection timed out",
                Toast.LENGTH_LONG ).show();
    }
}
