package com.velvanex.triplens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.velvanex.triplens.database.TripStore;
import com.velvanex.triplens.service.DbSetupService;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Place;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the part of the Android system that Robolectric leaves out: the services the app starts
 * are run, and binding to the tracking service hands out its binder. One tracking service lives
 * as long as the host, as it would in the app's process.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    public final TrackingService trackingService;
    private int startId;

    public AppHost() {
        trackingService = Robolectric.buildService(TrackingService.class).create().get();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService.class),
                trackingService.onBind(null));
    }

    /** Runs whatever the app has set going until it comes to rest. */
    public void settle() {
        for (int quiet = 0; quiet < 5; ) {
            boolean busy = deliverStartedServices();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            try {
                // Loaders work on threads of their own.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Copies the bundled database into place, as the app's first run does. */
    public static void setUpDatabase() {
        Robolectric.buildIntentService(DbSetupService.class, new Intent("ACTION_SETUP_DB_IF_REQUIRED"))
                .handleIntent();
    }

    /** A station of the bundled database, as the routes give it. */
    public static Place station(String code) {
        TripStore store = new TripStore(RuntimeEnvironment.getApplication());
        for (long train : new long[] {10, 12}) {
            for (Object stop : store.loadTrain(train).stops) {
                if (((Place) stop).code.equals(code)) {
                    return (Place) stop;
                }
            }
        }
        throw new IllegalArgumentException(code);
    }

    private boolean deliverStartedServices() {
        boolean delivered = false;
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; delivered = true) {
            String service = intent.getComponent().getClassName();
            if (service.equals(DbSetupService.class.getName())) {
                Robolectric.buildIntentService(DbSetupService.class, intent).handleIntent();
            } else if (service.equals(TrackingService.class.getName())) {
                trackingService.onStartCommand(intent, 0, ++startId);
            }
        }
        return delivered;
    }
}
