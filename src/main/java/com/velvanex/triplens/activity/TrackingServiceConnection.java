package com.velvanex.triplens.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velvanex.triplens.service.LocalBinder;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Trip;

final class TrackingServiceConnection
    implements
      ServiceConnection
{
    final TrackingActivity activity;

    TrackingServiceConnection(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder binder )
    {
        // The cast holds only for a LocalBinder, which the service returns to a client in the same
        // process.
        LocalBinder localBinder = (LocalBinder) binder;
        activity.trackingService = localBinder.service;

        // When no trip is loaded yet, the listener is attached and the service is told to load the
        // trip; it reports back through the listener. Otherwise the connection is handled now.
        if (!activity.trackingService.isTripLoaded())
        {
            activity.trackingService.listener = activity.statusListener;
            // The launching intent must carry a Trip under "TRIP". A missing extra fails at trip.id.
            Trip trip = (Trip) activity.getIntent()
                    .getSerializableExtra( "TRIP" );
            Intent intent = new Intent(
                    activity.getApplicationContext(),
                    TrackingService.class );
            intent.setAction( "ACTION_LOAD_TRIP" );
            intent.putExtra(
                    "TRIP_ID",
                    trip.id );
            // The trip is loaded in a paused state, not tracking at once.
            intent.putExtra(
                    "START_PAUSED",
                    true );
            activity.startService( intent );
        }
        else
        {
            activity.onTrackingServiceConnected();
        }
    }

    @Override
    public final void onServiceDisconnected( ComponentName name )
    {
    }
}
