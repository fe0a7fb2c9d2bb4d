package com.velvanex.triplens;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velvanex.triplens.database.TripStore;
import com.velvanex.triplens.service.DbSetupService;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Place;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the Android system that Robolectric leaves out: the services the app starts
 * are run, and binding to the tracking service hands out its binder. One tracking service lives
 * as long as the host, as it would in the app's process. Also what the tests share: the bundled
 * stations, location fixes and dialog taps.
 */
public final class AppHost {

    /** Positions along the seeded line east from Bengaluru City. */
    public static final double[] SBC = {12.9781, 77.5695};
    public static final double[] PAST_SBC = {12.98193, 77.58749};
    public static final double[] KJM = {13.0013, 77.6785};
    public static final double[] PAST_KJM = {13.00151, 77.69703};
    public static final double[] MLO = {13.0043, 77.9380};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    public final TrackingService trackingService;
    private int startId;
    private long fixTime = SystemClock.elapsedRealtimeNanos();

    public AppHost() {
        trackingService = Robolectric.buildService(TrackingService.class).create().get();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService.class),
                trackingService.onBind(null));
    }

    /** Runs whatever the app has set going until it comes to rest. */
    public void settle() {
        for (int quiet = 0; quiet < 5; ) {
            boolean busy = deliverStartedServices() || loadersRunning();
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

    /** Whether a loader is at work on one of the support library's task threads. */
    private static boolean loadersRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("ModernAsyncTask")
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** Copies the bundled database into place, as the app's first run does. */
    public static void setUpDatabase() {
        Robolectric.buildIntentService(DbSetupService.class, new Intent("ACTION_SETUP_DB_IF_REQUIRED"))
                .handleIntent();
    }

    /** Stations of the bundled database, as the routes give them. */
    public static List<Place> stations(String... codes) {
        List<Place> places = new ArrayList<>();
        for (String code : codes) {
            places.add(station(code));
        }
        return places;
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

    /** A fix from the provider, a minute after the last, so that no requested interval refuses it. */
    public void fix(String provider, double[] where, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(where[0]);
        location.setLongitude(where[1]);
        location.setAccuracy(accuracy);
        location.setSpeed(16);
        location.setTime(System.currentTimeMillis());
        fixTime += 60_000_000_000L;
        location.setElapsedRealtimeNanos(fixTime);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /** The dialog of the type the activity shows, if any. */
    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Taps a button of the dialog. */
    public void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        settle();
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
