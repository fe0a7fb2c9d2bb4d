/*
 * Drives TrackingService the way the app does. Each action goes in as an intent through
 * startService, and GPS and network fixes are fed through AppHost. Results are read from service
 * fields, the store, posted notifications, and ACTION_TRACKING_STATUS_BROADCAST and
 * ACTION_TRIP_LOADED broadcasts collected in arrival order. setUp prepares the database, inserts
 * the SBC, KJM, MLO trip every test loads, and takes the service instance AppHost holds, so a test
 * can replace its tracker with a Recorder that logs what a bound screen would receive.
 * host.settle() follows every intent and fix before assertions run. The tests walk the trip stop
 * by stop and cover loading, saving, pausing, stale fixes, GPS intervals, reset, unload and status
 * requests.
 */
package com.velvanex.triplens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.velvanex.triplens.AppHost.KJM;
import static com.velvanex.triplens.AppHost.MLO;
import static com.velvanex.triplens.AppHost.PAST_KJM;
import static com.velvanex.triplens.AppHost.PAST_SBC;
import static com.velvanex.triplens.AppHost.SBC;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.velvanex.model.CheckpointState;
import com.velvanex.trip.Trip;
import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.TrackingActivity;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.transfer.SavedTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The tracking service driven as the app drives it: intents to the service, and fixes from the
 * LocationManager along Bengaluru City, Krishnarajapuram and Malur (12 km, then 28 km, east).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private Application app;
    private AppHost host;
    /**
     * The instance AppHost created; the assertions read its fields after intents sent through
     * startService have been settled.
     */
    private TrackingService service;
    /**
     * Shadow of the system LocationManager, used to count registered update listeners per
     * provider.
     */
    private ShadowLocationManager locations;
    private CachingTripStore store;
    /**
     * Inserted in setUp; every load in the tests goes through its id.
     */
    private com.velvanex.triplens.transfer.Trip trip;
    /**
     * Every broadcast of both actions in arrival order; lastBroadcast scans it for the latest of
     * one action.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpDatabase();
        host = new AppHost();
        service = host.trackingService;
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        store = new CachingTripStore(app);
        trip = store.insertTrip(null, "To Malur", AppHost.stations("SBC", "KJM", "MLO"), 1000);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // One receiver is registered for both actions, so broadcasts holds the two kinds
        // interleaved.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ACTION_TRACKING_STATUS_BROADCAST"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ACTION_TRIP_LOADED"));
    }

    /**
     * Extras come as name and value pairs. Each value is put with the overload for its type, and
     * any other value goes in as Serializable, which is how SavedTrip and the ArrayList of
     * stations travel.
     */
    private void send(String action, Object... extras) {
        Intent intent = new Intent(app, TrackingService.class).setAction(action);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) value);
            } else if (value instanceof Long) {
                intent.putExtra((String) extras[i], (Long) value);
            } else if (value instanceof String) {
                intent.putExtra((String) extras[i], (String) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        // Settling lets the service handle the intent before the caller inspects anything.
        app.startService(intent);
        host.settle();
    }

    /**
     * Feeds one GPS fix with accuracy 10 and returns the service's current raw trip, so each
     * step's checkpoint states can be checked.
     */
    private Trip gps(double[] where) {
        host.fix(LocationManager.GPS_PROVIDER, where, 10);
        return service.tripSummary.rawTrip();
    }

    /**
     * Sent without START_PAUSED, so tracking starts and fixes can be fed straight after.
     */
    private void loadAndStart() {
        send("ACTION_LOAD_SAVED_TRIP", "SAVED_TRIP", store.loadTripWithProgress(trip.id));
    }

    /**
     * Later matches overwrite earlier ones, so the most recent broadcast of the action wins;
     * returns null if none arrived.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                last = intent;
            }
        }
        return last;
    }

    private static CheckpointState state(Trip trip, int index) {
        return trip.checkpoints.get(index).state;
    }

    @Test
    public void loadsASavedTripAndOpensTheTrackingScreen() {
        // With BROADCAST_AFTER_LOAD set, the test expects both TrackingActivity and an
        // ACTION_TRIP_LOADED broadcast carrying the trip. A single GPS listener shows tracking has
        // started.
        send("ACTION_LOAD_SAVED_TRIP", "SAVED_TRIP", store.loadTripWithProgress(trip.id), "BROADCAST_AFTER_LOAD", true);

        assertTrue(service.isTripLoaded());
        assertFalse(service.paused);
        // A trip with no saved progress loads in RAW mode.
        assertEquals(com.velvanex.trip.TripMode.RAW, service.tripSummary.rawTrip().mode);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(trip.id, ((com.velvanex.triplens.transfer.Trip) screen.getSerializableExtra("TRIP")).id);
        assertEquals(trip.id, ((com.velvanex.triplens.transfer.Trip) lastBroadcast("ACTION_TRIP_LOADED").getSerializableExtra("TRIP")).id);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void loadsATripByIdPaused() {
        // Loading by id with START_PAUSED registers no GPS listener. TRACKING_COMPLETE is read
        // with default true, so its check needs an explicit false in the broadcast.
        send("ACTION_LOAD_TRIP", "TRIP_ID", trip.id, "START_PAUSED", true);

        assertTrue(service.isTripLoaded());
        assertTrue(service.paused);
        assertEquals(3, service.tripSummary.rawTrip().checkpoints.size());
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Intent status = lastBroadcast("ACTION_TRACKING_STATUS_BROADCAST");
        assertTrue(status.getBooleanExtra("TRIP_LOADED", false));
        assertTrue(status.getBooleanExtra("TRACKING_PAUSED", false));
        assertFalse(status.getBooleanExtra("TRACKING_COMPLETE", true));
    }

    @Test
    public void savesANewTripOrAnEditedOneAndLoadsIt() {
        send("ACTION_SAVE_NEW_TRIP_AND_LOAD", "TRIP_NAME", "Hosur run", "STATIONS", new ArrayList<>(AppHost.stations("SBC", "KJM", "HSRA")),
                "BROADCAST_AFTER_LOAD", true);
        // The new trip's id is known only from the ACTION_TRIP_LOADED broadcast, so it is read
        // there.
        com.velvanex.triplens.transfer.Trip saved =
                (com.velvanex.triplens.transfer.Trip) lastBroadcast("ACTION_TRIP_LOADED").getSerializableExtra("TRIP");
        assertEquals("Hosur run", store.loadTripWithProgress(saved.id).trip.name);
        assertEquals(3, service.tripSummary.rawTrip().checkpoints.size());

        // Updating with two stations rewrites the stored trip and reloads the service, whose trip
        // drops to two checkpoints.
        send("ACTION_UPDATE_TRIP_AND_LOAD", "TRIP_ID", saved.id, "TRIP_NAME", "Short run", "STATIONS",
                new ArrayList<>(AppHost.stations("SBC", "KJM")));
        SavedTrip edited = store.loadTripWithProgress(saved.id);
        assertEquals("Short run", edited.trip.name);
        assertEquals(2, edited.trip.stops.size());
        assertEquals(2, service.tripSummary.rawTrip().checkpoints.size());
    }

    @Test
    public void followsFixesAlongTheTrip() {
        List<Trip> published = new ArrayList<>();
        // Set before loading so the recorder captures every summary the service publishes.
        service.tracker = new Recorder(published);
        loadAndStart();

        // Each stop is first REACHED at its own coordinates, and becomes CROSSED with a crossing
        // time only once a fix lands past it; the following stop then turns NEXT.
        Trip atStart = gps(SBC);
        assertEquals(CheckpointState.REACHED, state(atStart, 0));
        Trip leftStart = gps(PAST_SBC);
        assertEquals(CheckpointState.CROSSED, state(leftStart, 0));
        assertNotNull(leftStart.checkpoints.get(0).crossedTime);
        assertEquals(CheckpointState.NEXT, state(leftStart, 1));
        assertTrue(leftStart.getProgress() > 0);
        // The service publishes the same Trip object it holds, not a copy.
        assertSame(leftStart, published.get(published.size() - 1));
        assertEquals(TrackingState.TRACKING_ONLINE, service.getStatus());

        Trip atKjm = gps(KJM);
        assertEquals(CheckpointState.REACHED, state(atKjm, 1));
        Trip leftKjm = gps(PAST_KJM);
        assertEquals(CheckpointState.CROSSED, state(leftKjm, 1));
        assertNotNull(leftKjm.checkpoints.get(1).crossedTime);
        assertEquals(CheckpointState.NEXT, state(leftKjm, 2));
    }

    @Test
    public void notificationNamesTheNextStationWithShareAndPause() {
        loadAndStart();
        gps(SBC);
        gps(PAST_SBC);

        // After leaving SBC, the ongoing notification with id 1 names the next stop,
        // Krishnarajapuram, as its title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Krishnarajapuram", shadowOf(notification).getContentTitle().toString());
        // The text is Next, a middle dot with two spaces either side, then a distance in km made
        // of digits and dots.
        assertTrue(shadowOf(notification).getContentText().toString().matches("Next  \u00b7  [0-9.]+ km"));
        assertEquals(2, notification.actions.length);
        assertEquals("Share", notification.actions[0].title.toString());
        assertEquals("Pause", notification.actions[1].title.toString());
    }

    @Test
    public void speedAndFixGoStale() {
        loadAndStart();
        gps(SBC);
        gps(PAST_SBC);
        assertEquals(TrackingState.TRACKING_ONLINE, service.getStatus());

        // 26 s without a fix is enough to drop the speed from the status while the fix still
        // counts.
        ShadowLooper.idleMainLooper(26, TimeUnit.SECONDS);
        host.settle();
        assertEquals(TrackingState.TRACKING_ONLINE_SANS_SPEED, service.getStatus());

        // 45 s and the 30 s GPS interval after the fix, GPS counts as lost.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        host.settle();
        assertEquals(TrackingState.WAITING_FOR_LOCATION, service.getStatus());
    }

    @Test
    public void reachingTheDestinationPausesSavesAndAlerts() {
        loadAndStart();
        gps(SBC);
        gps(PAST_SBC);
        gps(KJM);
        gps(PAST_KJM);
        gps(MLO);

        // Reaching MLO, the last stop, pauses tracking, saves complete and reached progress, and
        // posts the alert as notification 2.
        assertTrue(service.paused);
        Trip saved = store.loadTripWithProgress(trip.id).progress;
        assertTrue(saved.isComplete());
        assertTrue(saved.isReached());
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("Destination Reached", shadowOf(alert).getContentTitle().toString());
        assertEquals("Malur (MLO)", shadowOf(alert).getContentText().toString());
        assertTrue(lastBroadcast("ACTION_TRACKING_STATUS_BROADCAST").getBooleanExtra("TRACKING_COMPLETE", false));
    }

    @Test
    public void pauseAndResumeTotalTheSession() throws Exception {
        loadAndStart();
        gps(SBC);
        gps(PAST_SBC);
        send("ACTION_PAUSE_TRACKING");

        // Pausing removes the GPS listener, saves the trip's progress and adds this session to the
        // stored totals.
        assertTrue(service.paused);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Two GPS fixes make a mature session.
        assertEquals(2, prefs.getLong(app.getString(R.string.total_location_count), 0));
        assertTrue(prefs.contains(app.getString(R.string.total_tracking_duration)));
        assertNotNull(store.loadTripWithProgress(trip.id).progress);
        assertTrue(lastBroadcast("ACTION_TRACKING_STATUS_BROADCAST").getBooleanExtra("TRACKING_PAUSED", false));
        // A second pause, and a trip loaded paused, count the ended session no more.
        long duration = prefs.getLong(app.getString(R.string.total_tracking_duration), 0);
        // The duration was read before this second pause and the paused load, so any further
        // addition shows as a change.
        send("ACTION_PAUSE_TRACKING");
        send("ACTION_LOAD_SAVED_TRIP", "SAVED_TRIP", store.loadTripWithProgress(trip.id), "START_PAUSED", true);
        assertEquals(2, prefs.getLong(app.getString(R.string.total_location_count), 0));
        assertEquals(duration, prefs.getLong(app.getString(R.string.total_tracking_duration), 0));

        send("ACTION_RESUME_TRACKING");
        // TRACKING_PAUSED is read with default true, so the check needs the broadcast to carry an
        // explicit false.
        assertFalse(service.paused);
        assertFalse(lastBroadcast("ACTION_TRACKING_STATUS_BROADCAST").getBooleanExtra("TRACKING_PAUSED", true));
    }

    @Test
    public void gpsIntervalFollowsForegroundAndBackground() {
        loadAndStart();
        send("ACTION_ACTIVATE_BACKGROUND_TRACKING");
        // Background tracking doubles the GPS interval from 30000 ms to 60000 ms, and foreground
        // brings it back.
        assertEquals(60000L, service.scheduler.gpsInterval);
        send("ACTION_ACTIVATE_FOREGROUND_TRACKING");
        assertEquals(30000L, service.scheduler.gpsInterval);
    }

    @Test
    public void trackingModeChangeRestartsTracking() {
        loadAndStart();
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Changing only the tracking-mode preference to network makes the service restart tracking
        // unpaused, with no GPS listener and networkAndGpsMode off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.tracking_mode), app.getString(R.string.tracking_mode_network)).commit();
        host.settle();

        assertFalse(service.paused);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(service.networkAndGpsMode);
    }

    @Test
    public void resetUnloadAndStop() {
        loadAndStart();
        gps(SBC);
        gps(PAST_SBC);
        // Progress is saved on demand while tracking keeps running.
        send("ACTION_SAVE_TRIP_PROGRESS");
        assertNotNull(store.loadTripWithProgress(trip.id).progress);

        // Reset clears the stored progress and returns the loaded trip's first checkpoint to RAW.
        send("ACTION_RESET_LOADED_TRIP");
        assertNull(store.loadTripWithProgress(trip.id).progress);
        assertEquals(CheckpointState.RAW, state(service.tripSummary.rawTrip(), 0));

        // A running trip stays loaded; a paused one is unloaded, and the service stops itself.
        send("ACTION_UNLOAD_TRIP_IF_TRACKING_PAUSED");
        assertTrue(service.isTripLoaded());
        send("ACTION_PAUSE_TRACKING");
        send("ACTION_UNLOAD_TRIP_IF_TRACKING_PAUSED");
        assertFalse(service.isTripLoaded());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void statusBroadcastOnRequest() {
        // A pause reaching a service with no trip leaves it as it was.
        send("ACTION_PAUSE_TRACKING");
        // With no trip loaded, the status reports TRIP_LOADED false, and the service has stopped
        // itself.
        send("ACTION_BROADCAST_LOADED_TRIP_STATUS");
        assertFalse(lastBroadcast("ACTION_TRACKING_STATUS_BROADCAST").getBooleanExtra("TRIP_LOADED", true));
        assertTrue(shadowOf(service).isStoppedBySelf());

        loadAndStart();
        // Cleared so the status checked next comes from this request and not from the load.
        broadcasts.clear();
        send("ACTION_BROADCAST_LOADED_TRIP_STATUS");
        Intent status = lastBroadcast("ACTION_TRACKING_STATUS_BROADCAST");
        assertTrue(status.getBooleanExtra("TRIP_LOADED", false));
        assertEquals(trip.id, ((com.velvanex.triplens.transfer.Trip) status.getSerializableExtra("TRIP")).id);
        assertFalse(status.getBooleanExtra("TRACKING_PAUSED", true));
    }

    @Test
    public void positionOffTheRouteIsReported() {
        // The recorder here only shows which callback the off-route fix triggers.
        Recorder screen = new Recorder(new ArrayList<Trip>());
        service.tracker = screen;
        loadAndStart();
        gps(PAST_SBC);
        // Cleared after the on-route fix, so only the event from the off-route fix remains.
        screen.events.clear();
        // At latitude 12.5 the fix lies well south of the stops near 12.98. The service turns
        // POS_NOT_ON_ROUTE and calls onRouteLost.
        host.fix(LocationManager.GPS_PROVIDER, new double[] {12.5, 77.6}, 10);

        assertEquals(TrackingState.POS_NOT_ON_ROUTE, service.getStatus());
        assertEquals(Arrays.asList("lost"), screen.events);
    }

    @Test
    public void fixThatIsNoSignificantMoveKeepsThePosition() {
        loadAndStart();
        gps(SBC);
        Trip moved = gps(PAST_SBC);
        // 30 m on, with a 50 m accuracy: no significant move, so the trip is not located again.
        host.fix(LocationManager.GPS_PROVIDER, new double[] {12.98220, 77.58749}, 50);
        Trip after = service.tripSummary.rawTrip();
        assertEquals(CheckpointState.CROSSED, state(after, 0));
        // The first stop keeps its earlier crossing time, which shows the fix was not applied to
        // the trip.
        assertEquals(moved.checkpoints.get(0).crossedTime, after.checkpoints.get(0).crossedTime);
        assertEquals(TrackingState.TRACKING_ONLINE, service.getStatus());
    }

    @Test
    public void savedTripResumesWithItsProgress() {
        loadAndStart();
        gps(SBC);
        Trip progress = gps(PAST_SBC);
        // Pausing saves the progress that the reload below restores.
        send("ACTION_PAUSE_TRACKING");

        AppHost.setUpDatabase();
        loadAndStart();
        // The trip is loaded afresh from the store, and its start time and first crossing time
        // match what was tracked before the pause.
        Trip resumed = service.tripSummary.rawTrip();
        assertEquals(progress.startTime, resumed.startTime);
        assertEquals(progress.checkpoints.get(0).crossedTime, resumed.checkpoints.get(0).crossedTime);
        // Tracking goes on from the restored state, with the second stop still NEXT after a new
        // fix.
        assertEquals(CheckpointState.NEXT, state(gps(new double[] {12.99, 77.63}), 1));
    }

    @Test
    public void appStartCountsLaunchesAndWarmsUpNetworkLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These come from app start alone: one launch and an install timestamp, with no intent
        // sent.
        assertEquals(1, prefs.getLong(app.getString(R.string.app_launch_count), 0));
        assertTrue(prefs.getLong(app.getString(R.string.app_install_timestamp), 0) > 0);

        // A single network listener is registered at start and removed after the first network
        // fix, here with accuracy 500.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        host.fix(LocationManager.NETWORK_PROVIDER, SBC, 500);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** The bound screen's part: records what the service publishes. */
    static final class Recorder implements RouteStateListener {
        /**
         * The caller's list, kept so a test can read published summaries through its own
         * reference.
         */
        final List<Trip> trips;
        /**
         * Event names in callback order; onRouteMatched and onRouteMatchedWithSpeed both log
         * matched, so the two cannot be told apart here.
         */
        final List<String> events = new ArrayList<>();

        Recorder(List<Trip> trips) {
            this.trips = trips;
        }

        @Override
        public void onRouteUpdated(Trip summary, TrackingState state) {
            trips.add(summary);
            events.add("updated");
        }

        @Override
        public void onRouteLost(Trip summary, TrackingState state) {
            trips.add(summary);
            events.add("lost");
        }

        @Override
        public void onRouteMatchedWithSpeed(Trip summary, Float speed, TrackingState state) {
            trips.add(summary);
            events.add("matched");
        }

        @Override
        public void onRouteMatched(Trip summary, TrackingState state) {
            trips.add(summary);
            events.add("matched");
        }
    }
}
