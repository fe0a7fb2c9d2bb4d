/*
 * Runs trip tracking as a service. onHandleIntent dispatches on the intent action to save, update
 * or load a trip, pause or resume tracking, switch the GPS interval, reset progress or broadcast
 * status. Loading creates a PaceTracker for progress, a TrackingUpdateCache that reports through
 * TrackingLocationListener, and a TrackingNotifier, then calls startTracking or pauseTracking.
 * Those two flip paused, start or stop the LocationTracker and the foreground notification, and
 * broadcast the status. PrefChangeListener, TrackingHandlerCallback and TrackingLocationListener
 * work directly on the package-private fields. After any action that leaves no trip loaded, the
 * service stops itself.
 */
package com.velvanex.triplens.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.velvanex.timing.PaceTracker;
import com.velvanex.trip.Checkpoint;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.TrackingActivity;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.service.intent.BackgroundIntentService;
import com.velvanex.triplens.service.location.LocationCallbacks;
import com.velvanex.triplens.service.location.LocationTracker;
import com.velvanex.triplens.service.location.TrackingCache;
import com.velvanex.triplens.service.location.TrackingNotifier;
import com.velvanex.triplens.service.location.TrackingUpdateCache;
import com.velvanex.triplens.service.location.TrackingUpdateListener;
import com.velvanex.triplens.transfer.SavedTrip;
import com.velvanex.triplens.transfer.Trip;
import com.velvanex.triplens.util.LocationStatus;
import com.velvanex.triplens.util.TrackerManager;
import com.velvanex.triplens.util.TrackingPrefs;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class TrackingService extends BackgroundIntentService {
    public static final String TAG = TrackingService.class.getSimpleName();
    /**
     * Last network-and-GPS setting seen; PrefChangeListener compares against it to decide whether
     * tracking must restart.
     */
    boolean networkAndGpsMode;
    /**
     * Set to null on start, reset and state clearing, so each session starts without a previous
     * location.
     */
    Location lastLocation;
    public OnStartListener listener;
    TrackerManager analytics;
    TrackingPrefs settings;
    /**
     * Replaced with a new TrackingCache on every startTracking; pauseTracking reads its counts,
     * start time and update to record the session.
     */
    public TrackingCache session;
    /**
     * isTripLoaded tests this for null. loadTrip sets it, and only
     * ACTION_UNLOAD_TRIP_IF_TRACKING_PAUSED clears it.
     */
    private Trip loadedTrip;
    public RouteStateListener tracker;
    private CachingTripStore tripStore;
    private LocationStatus locationStatus;
    LocationTracker scheduler;
    public PaceTracker tripSummary;
    TrackingNotifier notificationHelper;
    public TrackingUpdateCache locationModel;
    public TrackingUiListener uiListener;
    /**
     * These helpers are built in field initializers with a reference to this service, before
     * onCreate sets the fields they read, so they must not run until onCreate has finished.
     */
    private TrackingUpdateListener trackingListener = new TrackingLocationListener(this);
    private LocationCallbacks trackingEvents = new ServiceLocationCallbacks(this);
    /**
     * The Handler takes the looper of the thread that constructs the service, and
     * TrackingHandlerCallback handles its messages.
     */
    Handler timeoutHandler = new Handler(new TrackingHandlerCallback(this));
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new PrefChangeListener(this);
    /**
     * True from onCreate until startTracking runs, and again after each pauseTracking.
     */
    public boolean paused;

    @Override
    public void onCreate() {
        super.onCreate();
        this.tripStore = new CachingTripStore(this);
        this.scheduler = new LocationTracker(getApplicationContext(), this.trackingEvents);
        this.locationStatus = new LocationStatus(getApplicationContext());
        this.settings = new TrackingPrefs(getApplicationContext());
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.prefChangeListener);
        this.analytics = TrackerManager.getInstance(getApplicationContext());
        this.networkAndGpsMode = this.settings.isNetworkAndGpsMode();
        // Tracking starts paused until a loaded trip is started.
        this.paused = true;
        TrackingNotifier.stopNotifications(this);
    }

    public TrackingService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are waiting.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public final void onHandleIntent(Intent intent, int startId) {
        // A null intent stops the service only when no trip is loaded; a loaded trip keeps it
        // running.
        if (intent == null) {
            if (!isTripLoaded()) {
                stopSelf();
                return;
            }
            return;
        }
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("ACTION_SAVE_NEW_TRIP_AND_LOAD")) {
                String tripName = intent.getStringExtra("TRIP_NAME");
                List stationsList = (List) intent.getSerializableExtra("STATIONS");
                boolean broadcastAfterLoad = intent.getBooleanExtra("BROADCAST_AFTER_LOAD", false);
                // The new trip is stored with the current time and loaded with a fresh PaceTracker
                // over its stops, and tracking then starts unpaused.
                Trip trip = this.tripStore.insertTrip(null, tripName, stationsList, System.currentTimeMillis());
                this.tripSummary = new PaceTracker(trip.stops);
                loadTrip(trip, false, broadcastAfterLoad);
            } else if (action.equals("ACTION_UPDATE_TRIP_AND_LOAD")) {
                // TRIP_ID defaults to -1 when the extra is absent.
                long tripId = intent.getLongExtra("TRIP_ID", -1L);
                String tripName = intent.getStringExtra("TRIP_NAME");
                List stationsList = (List) intent.getSerializableExtra("STATIONS");
                boolean broadcastAfterLoad = intent.getBooleanExtra("BROADCAST_AFTER_LOAD", false);
                Trip trip = this.tripStore.replaceTrip(tripId, tripName, stationsList);
                this.tripSummary = new PaceTracker(trip.stops);
                loadTrip(trip, false, broadcastAfterLoad);
            } else if (action.equals("ACTION_LOAD_SAVED_TRIP")) {
                loadSavedTrip((SavedTrip) intent.getSerializableExtra("SAVED_TRIP"), intent.getBooleanExtra("START_PAUSED", false), intent.getBooleanExtra("BROADCAST_AFTER_LOAD", false));
            } else if (action.equals("ACTION_LOAD_TRIP")) {
                // Ignored while a trip is already loaded, so the running session is not replaced.
                if (!isTripLoaded()) {
                    long tripId = intent.getLongExtra("TRIP_ID", -1L);
                    boolean startPaused = intent.getBooleanExtra("START_PAUSED", false);
                    loadSavedTrip(this.tripStore.loadTripWithProgress(tripId), startPaused, false);
                }
            } else if (action.equals("ACTION_PAUSE_TRACKING")) {
                // A fresh service has no trip, and so nothing to pause.
                if (isTripLoaded()) {
                    pauseTracking();
                }
            } else if (action.equals("ACTION_RESUME_TRACKING")) {
                startTracking();
            } else if (action.equals("ACTION_ACTIVATE_FOREGROUND_TRACKING")) {
                if (isTripLoaded()) {
                    if (!this.paused) {
                        // Foreground tracking uses the configured GPS request interval, while the
                        // background action below passes 60000 instead. Both do nothing while
                        // paused or without a trip.
                        this.scheduler.startGps(this.scheduler.settings.getGpsRequestInterval());
                    }
                }
            } else if (action.equals("ACTION_ACTIVATE_BACKGROUND_TRACKING")) {
                if (isTripLoaded()) {
                    if (!this.paused) {
                        this.scheduler.startGps(60000L);
                    }
                }
            } else if (action.equals("ACTION_SAVE_TRIP_PROGRESS")) {
                saveProgress();
            } else if (action.equals("ACTION_RESET_LOADED_TRIP")) {
                // Reset rebuilds the progress and the cache and drops pending messages for the
                // same trip. The scheduler is stopped first and restarted last only when tracking
                // is running, so a paused trip stays paused.
                if (isTripLoaded()) {
                    if (!this.paused) {
                        this.scheduler.stop();
                    }
                    this.tripStore.refreshTrip(this.loadedTrip.id);
                    this.tripSummary = new PaceTracker(this.loadedTrip.stops);
                    this.locationModel = new TrackingUpdateCache(this.trackingListener);
                    this.locationModel.publish();
                    this.lastLocation = null;
                    removeRetryMessages();
                    removeAutoSaveMessage();
                    if (!this.paused) {
                        this.scheduler.start();
                    }
                }
            } else if (action.equals("ACTION_BROADCAST_LOADED_TRIP_STATUS")) {
                broadcastStatus();
            } else if (action.equals("ACTION_UNLOAD_TRIP_IF_TRACKING_PAUSED")) {
                if (this.paused) {
                    // Clearing the trip makes the check below stop the service.
                    this.loadedTrip = null;
                }
            } else if (action.equals("ACTION_STOP_SERVICE")) {
                stopSelf(startId);
            }
            // stopSelf(startId) stops the service only if no newer start request has arrived, so a
            // later intent still gets handled.
            if (!isTripLoaded()) {
                stopSelf(startId);
            }
        }
    }

    private void broadcastStatus() {
        Intent intent = new Intent("ACTION_TRACKING_STATUS_BROADCAST");
        intent.putExtra("TRIP_LOADED", isTripLoaded());
        // TRIP, TRACKING_PAUSED and TRACKING_COMPLETE are added only for a loaded trip, and
        // completion is reported only while paused.
        if (isTripLoaded()) {
            intent.putExtra("TRIP", this.loadedTrip);
            intent.putExtra("TRACKING_PAUSED", this.paused);
            boolean complete = this.paused && this.tripSummary.rawTrip().isComplete();
            intent.putExtra("TRACKING_COMPLETE", complete);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void loadSavedTrip(SavedTrip saved, boolean startPaused, boolean broadcastAfterLoad) {
        // Saved progress seeds the PaceTracker, with the stop list rebuilt from its checkpoints in
        // order; without progress, the tracker starts fresh from the trip's stops.
        if (saved.progress != null) {
            com.velvanex.trip.Trip savedTrip = saved.progress;
            List stops = new ArrayList();
            for (Checkpoint cp : savedTrip.checkpoints) {
                stops.add(cp.stop);
            }
            this.tripSummary = new PaceTracker(stops, savedTrip);
        } else {
            this.tripSummary = new PaceTracker(saved.trip.stops);
        }
        loadTrip(saved.trip, startPaused, broadcastAfterLoad);
    }

    private void loadTrip(Trip trip, boolean startPaused, boolean broadcastAfterLoad) {
        // loadedTrip, the cache and the notifier are set before starting or pausing, because
        // startTracking uses the notifier and cache and pauseTracking saves progress for
        // loadedTrip. pauseTracking also resets tripSummary, so callers set that first.
        this.loadedTrip = trip;
        this.locationModel = new TrackingUpdateCache(this.trackingListener);
        this.notificationHelper = new TrackingNotifier(this, trip);
        if (startPaused) {
            pauseTracking();
        } else {
            startTracking();
        }
        Intent tracking = new Intent(getApplicationContext(), TrackingActivity.class);
        tracking.putExtra("TRIP", trip);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service, and
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing TrackingActivity by clearing what sits above
        // it.
        tracking.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tracking.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(tracking);
        if (broadcastAfterLoad) {
            Intent loaded = new Intent("ACTION_TRIP_LOADED");
            loaded.putExtra("TRIP", trip);
            LocalBroadcastManager.getInstance(this).sendBroadcast(loaded);
        }
        // The start listener runs after the activity launch and the optional broadcast.
        OnStartListener onStartListener = this.listener;
        if (onStartListener != null) {
            onStartListener.onStart();
        }
        // Stores the trip's text as a Crashlytics key so crash reports show which trip was loaded.
        Crashlytics.setString("Trip", trip.toString());
    }

    final void startTracking() {
        // Each start opens a new TrackingCache session stamped with the current time, which
        // pauseTracking later reports.
        this.paused = false;
        this.lastLocation = null;
        this.session = new TrackingCache(this, System.currentTimeMillis());
        this.scheduler.start();
        TrackingNotifier helper = this.notificationHelper;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context)
                .setSmallIcon(R.drawable.ic_stat_track);
        builder.setContentIntent(helper.contentIntent);
        // The placeholder title is shown until the first location update replaces it.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(0L);
        builder.setTicker(null);
        builder.setContentTitle("Initializing...");
        builder.setContentText(helper.trip.name);
        builder.setAutoCancel(true);
        // Notification id 1 makes the service foreground while tracking runs.
        startForeground(1, builder.build());
        this.locationModel.publish();
        TrackingUiListener trackingUiListener = this.uiListener;
        if (trackingUiListener != null) {
            trackingUiListener.onTrackingStarted();
        }
        broadcastStatus();
    }

    /**
     * Empties the cache's last update, speed and off-route fields and resets the pace tracker
     * before publishing, so the published state carries the cleared values.
     */
    final void clearTrackerState() {
        TrackingUpdateCache trackingUpdateCache = this.locationModel;
        trackingUpdateCache.lastUpdate = null;
        trackingUpdateCache.speed = null;
        trackingUpdateCache.offRoute = null;
        this.tripSummary.reset();
        this.lastLocation = null;
        this.locationModel.publish();
    }

    public final void pauseTracking() {
        // A session is reported once, by the pause that ends it. A pause while paused has none.
        boolean sessionOpen = !this.paused;
        this.paused = true;
        TrackingNotifier.stopNotifications(this);
        this.tripSummary.reset();
        this.scheduler.stop();
        // Pending timeout messages are removed so that none fires after the scheduler has stopped.
        cancelPendingMessages();
        clearTrackerState();
        saveProgress();
        TrackingCache trackingCache = this.session;
        if (sessionOpen && trackingCache != null) {
            // totalFixCount is the sum of networkFixCount and gpsFixCount, each counting as 0
            // when null. For example, 3 and 5 give 8.
            long totalFixCount = 0L;
            if (trackingCache.networkFixCount != null) {
                totalFixCount += trackingCache.networkFixCount.longValue();
            }
            if (trackingCache.gpsFixCount != null) {
                totalFixCount += trackingCache.gpsFixCount.longValue();
            }
            // With at least one fix the session counts as mature: the fix count is sent and added
            // to the stored total. With none, only the duration in whole seconds is sent; for
            // example, 45300 ms becomes 45.
            if (totalFixCount > 0) {
                trackingCache.analytics.sendEvent("Tracking", "mature_tracking_pause", "Mature Tracking Pause", Long.valueOf(totalFixCount));
                if (trackingCache.startTime != null) {
                    long totalMillis = System.currentTimeMillis() - trackingCache.startTime.longValue();
                    TrackerManager trackerManager = trackingCache.analytics;
                    // The timing hit is skipped when isDebug is set, but the stored duration total
                    // still grows.
                    if (!trackerManager.isDebug) {
                        Long millis = Long.valueOf(totalMillis);
                        trackerManager.tracker.send(MapBuilder.createTiming("Tracking", millis, "tracking_duration", "Tracking Duration").build());
                    }
                    // Totals are kept in preferences and grow with each session; for example, a
                    // stored 60000 ms plus a 30000 ms session gives 90000.
                    long previousDuration = trackingCache.preferences.getLong(trackingCache.context.getString(R.string.total_tracking_duration), 0L);
                    long combinedDuration = previousDuration + totalMillis;
                    trackingCache.preferences.edit().putLong(trackingCache.context.getString(R.string.total_tracking_duration), combinedDuration).commit();
                }
                long previousCount = trackingCache.preferences.getLong(trackingCache.context.getString(R.string.total_location_count), 0L);
                long combinedCount = previousCount + totalFixCount;
                trackingCache.preferences.edit().putLong(trackingCache.context.getString(R.string.total_location_count), combinedCount).commit();
            } else if (trackingCache.startTime != null) {
                long totalMillis = System.currentTimeMillis() - trackingCache.startTime.longValue();
                trackingCache.analytics.sendEvent("Tracking", "premature_tracking_pause", "Premature Tracking Pause", Long.valueOf(totalMillis / 1000));
            }
            com.velvanex.trip.Trip progress = this.tripSummary.rawTrip();
            if (progress != null && trackingCache.update != null) {
                // The arc is the trip's distance now minus the distance in the session's update,
                // with 0 taken when that distance is missing.
                Float startOffset = trackingCache.update.distanceTravelled != null ? trackingCache.update.distanceTravelled.floatValue() : 0.0f;
                Float lastNextAccuracy = trackingCache.update.getNextCheckpoint() != null ? trackingCache.update.getNextCheckpoint().distanceAccuracy : null;
                Float tripEndOffset = progress.distanceTravelled;
                Float tripNextAccuracy = progress.getNextCheckpoint() != null ? progress.getNextCheckpoint().distanceAccuracy : null;
                // No distance is added when the trip's current distance is null.
                if (tripEndOffset != null && startOffset != null) {
                    float arc = tripEndOffset.floatValue() - startOffset.floatValue();
                    // Only arcs of at least 2000 are counted. uncertainty sums whichever next-checkpoint
                    // distance accuracies exist and is 0 if neither does.
                    if (arc >= 2000.0f) {
                        float uncertainty = 0.0f;
                        if (lastNextAccuracy != null && tripNextAccuracy != null) {
                            uncertainty = lastNextAccuracy.floatValue() + tripNextAccuracy.floatValue();
                        } else if (lastNextAccuracy == null && tripNextAccuracy != null) {
                            uncertainty = tripNextAccuracy.floatValue();
                        } else if (lastNextAccuracy != null && tripNextAccuracy == null) {
                            uncertainty = lastNextAccuracy.floatValue();
                        }
                        // distance is only counted when the uncertainty stays within 20% of it
                        if (!((uncertainty / arc) * 100.0f > 20.0f)) {
                            // For example, an arc of 2500 with accuracies 300 and 200 gives 500,
                            // exactly 20%, and is added; 600 would be 24% and skipped.
                            float previousDistance = trackingCache.preferences.getFloat(trackingCache.context.getString(R.string.total_distance_travelled), 0.0f);
                            float combinedDistance = previousDistance + arc;
                            trackingCache.preferences.edit().putFloat(trackingCache.context.getString(R.string.total_distance_travelled), combinedDistance).commit();
                        }
                    }
                }
            }
        }
        // Clients are told, and the status is broadcast, even when tracking was already paused.
        TrackingUiListener trackingUiListener = this.uiListener;
        if (trackingUiListener != null) {
            trackingUiListener.onTrackingStopped();
        }
        broadcastStatus();
    }

    public final boolean isTripLoaded() {
        return this.loadedTrip != null;
    }

    final void saveProgress() {
        // Progress is stored under the loaded trip's id as the pace tracker's raw trip; with no
        // trip loaded nothing happens.
        if (isTripLoaded()) {
            this.tripStore.saveTripProgress(this.loadedTrip.id, this.tripSummary.rawTrip());
        }
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the preference listener is unregistered, the scheduler and
        // timeouts are stopped, a final status is broadcast and both client references are
        // dropped.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.prefChangeListener);
        TrackingNotifier.stopNotifications(this);
        this.scheduler.stop();
        cancelPendingMessages();
        broadcastStatus();
        this.tracker = null;
        this.uiListener = null;
        super.onDestroy();
    }

    /**
     * These what values match TrackingHandlerCallback's cases 1 and 2; removeAutoSaveMessage
     * removes case 3 separately.
     */
    final void removeRetryMessages() {
        this.timeoutHandler.removeMessages(1);
        this.timeoutHandler.removeMessages(2);
    }

    final void removeAutoSaveMessage() {
        this.timeoutHandler.removeMessages(3);
    }

    private void cancelPendingMessages() {
        removeAutoSaveMessage();
        removeRetryMessages();
    }

    /**
     * True when neither a RouteStateListener nor a UI listener is attached.
     */
    final boolean hasNoClients() {
        return this.tracker == null && this.uiListener == null;
    }

    public final TrackingState getStatus() {
        TrackingState state;
        // Checks run in priority order: paused, then no location provider enabled, then no
        // provider active, then the cache state.
        if (this.paused) {
            return TrackingState.TRACKING_PAUSED;
        }
        boolean locationAvailable = this.locationStatus.isNetworkEnabled() || this.locationStatus.isGpsEnabled();
        if (!locationAvailable) {
            return TrackingState.LOCATION_DISABLED;
        }
        boolean providerActive = this.scheduler.networkActive || this.scheduler.gpsActive;
        if (!providerActive) {
            return TrackingState.WAITING_FOR_LOCATION;
        }
        com.velvanex.triplens.service.location.TrackingState cacheState = this.locationModel.currentState();
        switch (cacheState) {
            case FRESH:
                state = TrackingState.TRACKING_ONLINE;
                break;
            case FRESH_SANS_SPEED:
                state = TrackingState.TRACKING_ONLINE_SANS_SPEED;
                break;
            case POS_NOT_ON_ROUTE:
                state = TrackingState.POS_NOT_ON_ROUTE;
                break;
            // An empty cache reports WAITING_FOR_LOCATION, the same as when no provider is active
            // yet.
            case EMPTY:
                state = TrackingState.WAITING_FOR_LOCATION;
                break;
            default:
                // null is returned only for a cache state not listed above.
                state = null;
                break;
        }
        return state;
    }
}
