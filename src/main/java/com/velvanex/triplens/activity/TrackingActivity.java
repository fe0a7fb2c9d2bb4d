/*
 * Runs the screen for a trip being tracked: onStart binds to TrackingService,
 * onTrackingServiceConnected attaches this activity's listeners to the service, and onStop
 * detaches them and switches the service to background tracking. refreshActivity takes a trip
 * update and a tracking state. It redraws progress, the checkpoint list and the time text,
 * schedules scrolls and toasts, and shows or dismisses status dialogs by comparing the new state
 * with the one it stored last. updateMenu reads the same stored update, status and speed, plus the
 * bound service, to decide which action-bar items are visible. Menu choices and lifecycle events
 * become action strings passed to startTrackingService. Trip name, last update, status, speed,
 * expanded rows and prompt flags go into the instance state bundle and are read back in onCreate.
 */
package com.velvanex.triplens.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvanex.model.CheckpointState;
import com.velvanex.model.Stop;
import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.Trip;
import com.velvanex.trip.TripMode;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.base.TitledActivity;
import com.velvanex.triplens.adapter.TrackingAdapter;
import com.velvanex.triplens.dialog.EnableInternetDialog;
import com.velvanex.triplens.dialog.EnableLocationDialog;
import com.velvanex.triplens.dialog.LocationMismatchDialog;
import com.velvanex.triplens.dialog.PausePromptDialog;
import com.velvanex.triplens.service.OnStartListener;
import com.velvanex.triplens.service.RouteStateListener;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.service.TrackingState;
import com.velvanex.triplens.service.TrackingUiListener;
import com.velvanex.triplens.service.location.TrackingNotifier;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.util.LocationStatus;
import com.velvanex.triplens.util.Separators;
import com.velvanex.triplens.util.ThrottledHandler;
import com.velvanex.triplens.util.TrackerManager;
import com.velvanex.triplens.util.TrackingPrefs;
import com.velvanex.triplens.util.TrackingUtils;
import com.velvanex.triplens.view.SpeedView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class TrackingActivity
extends TitledActivity {

  public final String tag = getClass().getSimpleName();

  /**
   * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate; both sides must
   * use the same constant for each value.
   */
  private static final String TRIP_NAME = "TRIP_NAME";
  private static final String EXPANDED_ITEM_IDS = "EXPANDED_ITEM_IDS";
  private static final String LAST_TRACKING_UPDATE = "LAST_TRACKING_UPDATE";
  private static final String LAST_WAYPOINT_SCROLLED_INTO_VIEW = "LAST_WAYPOINT_SCROLLED_INTO_VIEW";
  private static final String LOCATION_DISABLED_DIALOG_DISPLAYED  = "LOCATION_DISABLED_DIALOG_DISPLAYED";
  private static final String ENABLE_INTERNET_PROMPT_DISPLAYED = "ENABLE_INTERNET_PROMPT_DISPLAYED";
  private static final String ENABLE_GPS_PROMPT_DISPLAYED = "ENABLE_GPS_PROMPT_DISPLAYED";
  private static final String TRACKING_STATUS = "TRACKING_STATUS";
  private static final String SPEED = "SPEED";

  /**
   * Message codes for the handler: scheduleScroll replaces any pending MSG_SCROLL_INTO_VIEW, and
   * cancelPendingMessages removes both codes before state is saved or the finishing activity is
   * destroyed.
   */
  static final int MSG_PROMPT_INTERNET = 1;
  static final int MSG_SCROLL_INTO_VIEW = 2;

  /**
   * Set by afterLocationPrompt and kept across recreation; while true, refreshActivity queues no
   * new internet prompt and onResume may close the shown one.
   */
  boolean internetPromptDisplayed;
  boolean showStationLongPressHint;
  private boolean showConfirmPauseDialog;
  boolean useRelativeTime;
  private boolean gpsPromptDisplayed;
  /**
   * Last update and status applied by refreshActivity; the next call compares against them to
   * detect transitions, and updateMenu and shareTripStatus read them.
   */
  Trip lastUpdate;
  TrackingState trackingStatus;
  /**
   * Within this code speed is only restored from the bundle and read by updateMenu; a null value
   * hides the speed item.
   */
  Float speed;

  ListView listView;
  TrackingAdapter adapter;
  /**
   * Listener objects tied to this activity; onTrackingServiceConnected installs positionListener
   * and updateListener on the service, and onStop sets the service's fields back to null.
   */
  RouteStateListener positionListener = new ServiceUpdateDispatcher(this);
  TrackingUiListener updateListener = new TrackingToastListener(this);
  OnStartListener statusListener = new UiRefreshListener(this);
  /**
   * The handler is built during construction, so it uses the looper of the thread creating the
   * activity and delivers messages to TrackingMessageHandler.
   */
  Handler handler = new Handler(new TrackingMessageHandler(this));
  /**
   * Set in onCreate from the measurement_units preference; if the stored value is neither metric
   * nor imperial, the label stays null and the multiplier stays 0.
   */
  String distanceLabel;
  float distanceMultiplier;
  /**
   * Cleared in onStop; while it is null updateMenu hides both pause and resume.
   */
  TrackingService trackingService;
  /**
   * Null on a fresh launch; onTrackingServiceConnected uses this to run the share request only
   * when the activity was not recreated.
   */
  Bundle savedState;

  LocationStatus connectivityChecker;
  TrackingPrefs trackingPrefs;

  private Menu menu;
  private ThrottledHandler throttledHandler;
  private TextView progressTimeView;
  private TrackerManager analytics;

  private TextView tripNameView;
  private TextView progressPercentageView;
  private ProgressBar tripProgressBar;

  private SpeedView speedView;
  TextView speedUnitsView;

  /**
   * Stop that refreshActivity last scrolled to or announced; saved with the instance state so a
   * recreated activity does not repeat the scroll or toast for the same stop.
   */
  private Stop lastScrolledWaypoint;
  /**
   * Limits the enable-location dialog to one showing per disabled period; refreshActivity clears
   * it when the status leaves LOCATION_DISABLED.
   */
  private boolean locationDisabledDialogShown;

  private TrackingUtils formatter;
  private ProgressBar indeterminateProgress;
  /**
   * Registered in onCreate and unregistered in onDestroy, one per activity instance.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tracking_activity);
    // Kept so later callbacks can tell a fresh launch from a recreation.
    savedState = savedInstanceState;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    analytics = TrackerManager.getInstance(this);

    indeterminateProgress = (ProgressBar) findViewById(R.id.prbIndeterminateProgress);

    // builds the indeterminate progress drawable
    SmoothProgressDrawable.Builder builder = new SmoothProgressDrawable.Builder(getApplicationContext());
    builder.colors(new int[]{getResources().getColor(R.color.indeterminate_progress)});
    builder.interpolator(new LinearInterpolator());
    builder.sectionsCount(3);
    builder.separatorLength(4);
    builder.strokeWidth(2.0F);
    builder.speed(0.3F);
    indeterminateProgress.setIndeterminateDrawable(builder.build());
    indeterminateProgress.setIndeterminate(true);

    tripNameView = (TextView) findViewById(R.id.txtTripName);
    progressPercentageView = (TextView) findViewById(R.id.txtProgressPercentage);
    tripProgressBar = (ProgressBar) findViewById(R.id.prbTripProgress);
    listView = (ListView) findViewById(R.id.listView);
    progressTimeView = (TextView) findViewById(R.id.txtProgressTime);

    formatter = new TrackingUtils();
    connectivityChecker = new LocationStatus(getApplicationContext());
    trackingPrefs = new TrackingPrefs(getApplicationContext());
    throttledHandler = new ThrottledHandler();

    // With a maximum of 10000, the value of tripUpdate.getProgress() is set without scaling; for
    // example 2500 fills a quarter of the bar.
    this.tripProgressBar.setMax(10000);


    // Both collections are handed to the adapter; on a fresh launch the list stays empty until the
    // first update reaches refreshActivity.
    List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
    Set<Integer> expandedIds = new HashSet<Integer>();

    if (savedState == null) {
      // The TRIP extra must be present on a fresh launch, because its name and stop count are read
      // without a null check.
      com.velvanex.triplens.transfer.Trip trip =
          (com.velvanex.triplens.transfer.Trip) getIntent().getSerializableExtra("TRIP");
      tripNameView.setText(trip.name);
      locationDisabledDialogShown = false;

      // small trips start with every station expanded
      if (trip.stops.size() <= 5) {
        // For example, a trip with 4 stops expands rows 0 to 3, while one with 6 stops starts with
        // none expanded.
        for (int i=0; i<trip.stops.size(); i++) {
          expandedIds.add(i);
        }
      }
    } else {
      // EXPANDED_ITEM_IDS is written on every save, so it is read without a containsKey check; the
      // other optional keys are written only when their value was non-null.
      tripNameView.setText(savedState.getString(TRIP_NAME));
      if (savedState.containsKey(LAST_TRACKING_UPDATE)) {
        lastUpdate = (Trip) savedState.getSerializable(LAST_TRACKING_UPDATE);
        checkpoints.addAll(lastUpdate.checkpoints);
      }
      if (savedState.containsKey(TRACKING_STATUS)) {
        trackingStatus = (TrackingState) savedState.getSerializable(TRACKING_STATUS);
      }
      if (savedState.containsKey(SPEED)) {
        speed = (Float) savedState.getSerializable(SPEED);
      }
      expandedIds.addAll((Set<Integer>) savedState.getSerializable(EXPANDED_ITEM_IDS));
      if (savedState.containsKey(LAST_WAYPOINT_SCROLLED_INTO_VIEW)) {
        lastScrolledWaypoint = (Stop) savedState.getSerializable(LAST_WAYPOINT_SCROLLED_INTO_VIEW);
      }
      // Missing boolean keys read as false, so all three prompts would be allowed again.
      locationDisabledDialogShown = savedState.getBoolean(LOCATION_DISABLED_DIALOG_DISPLAYED);
      internetPromptDisplayed = savedState.getBoolean(ENABLE_INTERNET_PROMPT_DISPLAYED);
      gpsPromptDisplayed = savedState.getBoolean(ENABLE_GPS_PROMPT_DISPLAYED);
    }

    // Each flag defaults to true except distance details; units default to metric.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    showStationLongPressHint = preferences.getBoolean(getString(R.string.show_station_long_press_hint), true);
    showConfirmPauseDialog = preferences.getBoolean(getString(R.string.show_confirm_pause_dialog), true);
    useRelativeTime = preferences.getBoolean(getString(R.string.use_relative_time), true);
    boolean displayDistanceDetails = preferences.getBoolean(getString(R.string.display_distance_details), false);
    String measurementUnits = preferences.getString(getString(R.string.measurement_units), getString(R.string.unit_metric));

    // The unit choice fixes the label and multiplier passed to the adapter and later used by
    // updateMenu and shareTripStatus.
    if (measurementUnits.equals(getString(R.string.unit_metric))) {
      distanceLabel = getString(R.string.metric_distance_label);
      distanceMultiplier = Float.parseFloat(getString(R.string.metric_distance_multiplier));
    } else if (measurementUnits.equals(getString(R.string.unit_imperial))){
      distanceLabel = getString(R.string.imperial_distance_label);
      distanceMultiplier = Float.parseFloat(getString(R.string.imperial_distance_multiplier));
    }
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

    // The adapter receives the same checkpoint list and expanded-id set built above, with the
    // display options read from preferences.
    adapter = new TrackingAdapter(this, checkpoints, expandedIds, distanceLabel, distanceMultiplier, useRelativeTime, displayDistanceDetails);
    listView.setAdapter(adapter);
    listView.setOnItemLongClickListener(new StationLongClickListener(this));
    listView.setOnItemClickListener(new StationClickListener(this));

    // lastUpdate is already the restored update, so the start-time check in refreshActivity skips
    // the progress and list block, and the status-change dialog steps do nothing; the adapter
    // already holds the restored checkpoints.
    if ((lastUpdate != null) && (trackingStatus != null)) {
      this.refreshActivity(lastUpdate, false, trackingStatus);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState){
    outState.putString(TRIP_NAME, tripNameView.getText().toString());
    if (lastUpdate != null) {
      outState.putSerializable(LAST_TRACKING_UPDATE, lastUpdate);
    }
    if (trackingStatus != null) {
      outState.putSerializable(TRACKING_STATUS, trackingStatus);
    }
    if (speed != null) {
      outState.putFloat(SPEED, speed);
    }
    // The cast requires highlightedPositions to be a HashSet instance.
    outState.putSerializable(EXPANDED_ITEM_IDS, (HashSet<Integer>) adapter.highlightedPositions);
    if (lastScrolledWaypoint != null) {
      outState.putSerializable(LAST_WAYPOINT_SCROLLED_INTO_VIEW, lastScrolledWaypoint);
    }
    outState.putBoolean(LOCATION_DISABLED_DIALOG_DISPLAYED, locationDisabledDialogShown);
    outState.putBoolean(ENABLE_INTERNET_PROMPT_DISPLAYED, internetPromptDisplayed);
    outState.putBoolean(ENABLE_GPS_PROMPT_DISPLAYED, gpsPromptDisplayed);
    // Drops queued scroll and internet-prompt messages so neither runs after the state has been
    // saved.
    cancelPendingMessages();
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();

    Intent intent = new Intent(this, TrackingService.class);

    // BIND_AUTO_CREATE creates the service if it is not running; the connection object then
    // receives the binder.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    TrackerManager.getInstance(getApplicationContext()).onActivityStart(this);
  }

  /**
   * Field initialisers run when the activity is constructed, so this is set before onStart binds
   * with it even though it is declared here.
   */
  private ServiceConnection serviceConnection = new TrackingServiceConnection(this);

  @Override
  protected void onResume(){
    super.onResume();
    // Closes the internet prompt on return to the screen once connectivity is available again.
    if (internetPromptDisplayed && connectivityChecker.isInternetAvailable()) {
      dismissDialogByTag(EnableInternetDialog.TAG);
    }
  }

  // keeps the screen on while tracking is active, if enabled in the preferences
  void applyKeepScreenOn(SharedPreferences preferences, boolean paused) {
    // Paused tracking clears the flag whatever the preference says.
    if (!paused && preferences.getBoolean(getString(R.string.keep_screen_on), true)) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The service's listener fields are cleared first so it stops calling into a stopped activity;
    // then background tracking is requested before unbinding.
    if (trackingService != null){
      trackingService.tracker = null;
      trackingService.uiListener = null;
    }
    startTrackingService("ACTION_ACTIVATE_BACKGROUND_TRACKING");
    unbindService(serviceConnection);
    // Nulled so updateMenu and the pause handling see no bound service until the next connection.
    trackingService = null;
    TrackerManager.getInstance(getApplicationContext()).onActivityStop();
  }

  @Override
  protected void onDestroy() {
    // The listener registered in onCreate goes with every instance, recreated ones too.
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    // isFinishing separates a real exit from a configuration change: only on exit is progress
    // saved, a paused trip unloaded, queued messages dropped and the home screen opened.
    if (this.isFinishing()){
      startTrackingService("ACTION_SAVE_TRIP_PROGRESS");
      startTrackingService("ACTION_UNLOAD_TRIP_IF_TRACKING_PAUSED");

      cancelPendingMessages();

      startActivity(new Intent(this, HomeActivity.class));
    }
    super.onDestroy();
  }

  /**
   * The previous update and status are copied to locals first, because the fields are only
   * overwritten at the end and every comparison in between needs the old values.
   */
  final synchronized void refreshActivity(Trip tripUpdate, boolean displayMessages, TrackingState trackingStatus){
    Trip lastUpdate = this.lastUpdate;
    TrackingState lastTrackingStatus = this.trackingStatus;
    float progress;

    // A null status leaves the title as it was.
    if (trackingStatus != null) {
      setTitleText(TrackingUtils.getTrackingStateLabel(trackingStatus));
      setSubtitleText(null);
    }

    // Objects.equals treats two null start times as equal, so only the first update or one with a
    // different startTime redraws progress, the list and scrolling; a repeat only refreshes time
    // text, dialogs and menu.
    if (lastUpdate == null || !Objects.equals(lastUpdate.startTime, tripUpdate.startTime)) {

      switch(tripUpdate.mode){
        case STANDARD:
          progress = tripUpdate.getProgressPercent();
          // The percentage is truncated, not rounded: 42.7 shows as "42%".
          progressPercentageView.setText((int) progress + "%");
          progressPercentageView.setVisibility(View.VISIBLE);
          int progressInt = (int) tripUpdate.getProgress();
          tripProgressBar.setProgress(progressInt);
          break;
        case MAKESHIFT:
        // Trips in these modes have no percentage, so the label is hidden and the bar emptied.
        case RAW:
          progressPercentageView.setVisibility(View.GONE);
          tripProgressBar.setProgress(0);
          break;
        default:
          break;
      }

      adapter.replaceAll(tripUpdate.checkpoints);

      // switching into raw mode scrolls the list back to the top
      if ((tripUpdate.mode == TripMode.RAW) && ((lastUpdate != null) && (lastUpdate.mode != TripMode.RAW))) {
        scheduleScroll(0);
        lastScrolledWaypoint = null;
      }

      // A stop not scrolled to before scrolls only on the first update or when messages are shown,
      // only while off screen, only if no stop has been recorded yet and only when the adjusted
      // position is above 2; index 6 in 10 rows gives 4 and scrolls, index 4 gives 2 and does not.
      Checkpoint checkpoint = tripUpdate.lastCheckpoint;
      int index;
      if (checkpoint != null) {
        if (!checkpoint.stop.equals(lastScrolledWaypoint)) {
          index = tripUpdate.indexOf(checkpoint);
          if ((displayMessages) || (lastUpdate == null)) {
            if (!isPositionVisible(index)) {
              int adjustedIndex = adjustedPosition(index, tripUpdate.checkpoints.size());
              if ((lastScrolledWaypoint == null) && (adjustedIndex > 2)) {
                scheduleScroll(adjustedIndex);
              }
            }
          }

          if (displayMessages &&
              (checkpoint.state == CheckpointState.REACHED)) {
            // The stop is cast to Place, so checkpoints reaching this code must carry Place stops.
            Toast.makeText(this, ((Place) checkpoint.stop).name, Toast.LENGTH_LONG).show();
          }
          lastScrolledWaypoint = checkpoint.stop;
        } else if (checkpoint.state == CheckpointState.REACHED &&
            ((lastUpdate == null) || (lastUpdate.lastCheckpoint == null) ||
                (lastUpdate.lastCheckpoint.state != CheckpointState.REACHED))) {
          // Same stop as last time, but it has just turned REACHED: the previous update had no
          // last checkpoint or a different state. The toast here is shown even when
          // displayMessages is false.
          index = tripUpdate.indexOf(checkpoint);
          if (!isPositionVisible(index)) {
            int adjustedIndex = adjustedPosition(index, tripUpdate.checkpoints.size());
            if ((lastScrolledWaypoint == null) && (adjustedIndex > 2)) {
              scheduleScroll(adjustedIndex);
            }
          }
          Toast.makeText(this, ((Place) checkpoint.stop).name, Toast.LENGTH_LONG).show();
          lastScrolledWaypoint = checkpoint.stop;
        }
      } else if (tripUpdate.isComplete()) {
        // With no last checkpoint, a crossed trip scrolls to its final row; adjustedPosition keeps
        // the last index, so 9 of 10 rows stays 9.
        if (tripUpdate.isCrossed()){
          int finalIndex = tripUpdate.checkpoints.size() - 1;
          if (!isPositionVisible(finalIndex)) {
            scheduleScroll(adjustedPosition(finalIndex, tripUpdate.checkpoints.size()));
          }
          lastScrolledWaypoint = tripUpdate.checkpoints.get(finalIndex).stop;
        }
      }
    }

    // the tracking time is shown only once it is at least two minutes (`120,000 ms`) old
    if (tripUpdate.isComplete()) {
      StringBuilder info = new StringBuilder();
      // For example, a crossed trip that started 90 seconds ago shows "Destination crossed", and
      // one started 3 minutes ago shows "Last tracked" with the formatted time.
      if (tripUpdate.isCrossed()) {
        if ((tripUpdate.startTime != null) &&
            (System.currentTimeMillis() - tripUpdate.startTime >= 120000)) {
          info.append("Last tracked " + formatter.formatRelativeTime(tripUpdate.startTime, useRelativeTime));
        } else {
          info.append("Destination crossed");
        }
      } else {
        info.append("Destination reached");

        if ((tripUpdate.startTime != null) &&
            (System.currentTimeMillis() - tripUpdate.startTime >= 120000)) {
          info.append(" " + formatter.formatRelativeTime(tripUpdate.startTime, useRelativeTime));
        }
      }
      progressTimeView.setText(info.toString());
      progressTimeView.setVisibility(View.VISIBLE);
    } else {
      // Below two minutes, an unfinished trip hides the time line altogether.
      if ((tripUpdate.startTime != null) &&
          (System.currentTimeMillis() - tripUpdate.startTime >= 120000	)) {
        progressTimeView.setText("Last tracked " + formatter.formatRelativeTime(tripUpdate.startTime, useRelativeTime));
        progressTimeView.setVisibility(View.VISIBLE);
      } else {
        progressTimeView.setVisibility(View.GONE);
      }
    }

    //  SHOW: position on route check failed, upon transition. The status dialogs
    //  are handled even when the tracking data has not changed
    if (TrackingState.POS_NOT_ON_ROUTE == trackingStatus) {
      if (TrackingState.POS_NOT_ON_ROUTE != lastTrackingStatus) {
        LocationMismatchDialog.newInstance().show(
            getSupportFragmentManager(), LocationMismatchDialog.TAG);
      }

      // DISMISS: if position on route check failed, upon transition
    } else if (TrackingState.POS_NOT_ON_ROUTE == lastTrackingStatus) {
      dismissDialogByTag(LocationMismatchDialog.TAG);
    }

    // SHOW: location disabled error
    if (TrackingState.LOCATION_DISABLED == trackingStatus) {
      // The flag also blocks a second dialog after recreation, since it is restored from the
      // bundle.
      if ((lastTrackingStatus != TrackingState.LOCATION_DISABLED) && (!locationDisabledDialogShown)) {
        EnableLocationDialog.newInstance().show(getSupportFragmentManager(), EnableLocationDialog.TAG);
        locationDisabledDialogShown = true;
      }

      // DISMISS: location disabled error
    } else if (TrackingState.LOCATION_DISABLED == lastTrackingStatus) {
      dismissDialogByTag(EnableLocationDialog.TAG);
      locationDisabledDialogShown = false;
    }

    // DISMISS: pause prompt, once tracking is no longer waiting for a location
    if ((TrackingState.WAITING_FOR_LOCATION != trackingStatus) &&
        (TrackingState.WAITING_FOR_LOCATION == lastTrackingStatus)) {
      dismissDialogByTag(PausePromptDialog.TAG);
    }

    // PROMPT: prompt for enabling internet, if not already prompted, with a delay of 2.5 seconds
    if ((TrackingState.WAITING_FOR_LOCATION == trackingStatus) &&
        (!connectivityChecker.isInternetAvailable()) && (!internetPromptDisplayed)) {
      // Only queued here; internetPromptDisplayed is set later by afterLocationPrompt, and
      // cancelPendingMessages drops the message if state is saved or the activity finishes first.
      handler.sendEmptyMessageDelayed(MSG_PROMPT_INTERNET, 2500);
    }

    // SHOW: enable GPS message when tracking without speed while GPS is disabled
    if (TrackingState.TRACKING_ONLINE_SANS_SPEED == trackingStatus &&
        (!gpsPromptDisplayed) && (!connectivityChecker.isGpsEnabled()) &&
        tripUpdate.hasState(CheckpointState.POTENTIALLY_REACHED) &&
        this.trackingPrefs.isNetworkAndGpsMode()) {
      // All five conditions must hold, and the network-and-GPS mode comes from TrackingPrefs.
      Toast.makeText(getApplicationContext(), "Enable GPS for accurate tracking", Toast.LENGTH_LONG).show();

      // the GPS prompt is shown only once
      gpsPromptDisplayed = true;
    }

    // SHOW: toast on arrival
    if (displayMessages && tripUpdate.isComplete()) {
      if (tripUpdate.isCrossed()) {
        Toast.makeText(this, "Destination Crossed", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, "You have reached your destination", Toast.LENGTH_LONG).show();
      }
    }

    // Stored last so the comparisons above used the old values; updateMenu then reads the new
    // ones.
    this.lastUpdate = tripUpdate;
    this.trackingStatus = trackingStatus;
    updateMenu();
  }

  /**
   * Leaves two rows of context above the target: positions 2 and up move back two, except the last
   * row, which stays; 0 and 1 stay too. For example (5, 8) gives 3 and (7, 8) gives 7.
   */
  private static int adjustedPosition(int position, int listSize) {
    int adjustedPosition = position;
    if ((position >= 2) && (position != listSize - 1)) {
      adjustedPosition = position - 2;
    }
    return adjustedPosition;
  }

  /**
   * Schedules the station list to be scrolled to the station with the specified index.
   */
  private void scheduleScroll(int index) {
    // Removing the pending scroll first means only the latest index is used; the index travels in
    // arg1.
    handler.removeMessages(MSG_SCROLL_INTO_VIEW);
    handler.sendMessage(Message.obtain(handler, MSG_SCROLL_INTO_VIEW, index, 0));
  }

  boolean isPositionVisible(int position) {
    // Both ends are inclusive: a row counts as visible from the first to the last visible
    // position.
    return !((position < listView.getFirstVisiblePosition()) || (position > listView.getLastVisiblePosition()));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item ids run from Menu.FIRST to Menu.FIRST + 7; updateMenu and onOptionsItemSelected find
    // items by these ids, so all three places must agree. The alert item is disabled and only
    // signals a status.
    menu.add(Menu.NONE, Menu.FIRST + 6, 1, "Alert")
        .setIcon(R.drawable.ic_action_alert)
        .setEnabled(false)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // The speed display is a custom action view, kept so updateMenu can set its value.
    View speedIndicatorLayout = LayoutInflater.from(this).inflate(R.layout.action_bar_speed_display, null);
    speedView = (SpeedView) speedIndicatorLayout.findViewById(R.id.txtSpeed);

    speedUnitsView = (TextView) speedIndicatorLayout.findViewById(R.id.txtSpeedUnits);
    // The label can be null if the unit preference is neither metric nor imperial.
    this.speedUnitsView.setText(this.getSpeedUnitsLabel());

    menu.add(Menu.NONE, Menu.FIRST + 7, 2, "Speed")
        .setActionView(speedIndicatorLayout)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    menu.add(Menu.NONE, Menu.FIRST + 2, 3, "Share Trip Status")
        .setIcon(R.drawable.ic_menu_share)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    menu.add(Menu.NONE, Menu.FIRST + 1, 4, "Resume")
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, Menu.FIRST + 0, 5,  "Pause")
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, Menu.FIRST + 4, 6, "Enable Location")
        .setIcon(R.drawable.ic_menu_enable_location)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    menu.add(Menu.NONE, Menu.FIRST + 3, 7, "Reset")
        .setIcon(R.drawable.ic_menu_reset)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    menu.add(Menu.NONE, Menu.FIRST + 5, 8, "Preferences")
        .setIcon(R.drawable.ic_menu_preferences)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    // Stored for updateMenu, which does nothing until the menu exists.
    this.menu = menu;
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu){
    updateMenu();
    return true;
  }

  final void updateMenu() {
    if (this.menu != null) {
      Menu menu = this.menu;
      Trip trip = this.lastUpdate;
      Float speed = this.speed;
      TrackingState trackingStatus = this.trackingStatus;

      // While a service is bound, exactly one of resume and pause is visible, chosen by its paused
      // flag; with no service both are hidden.
      if ((trackingService != null) && trackingService.paused){
        menu.findItem(Menu.FIRST+1).setVisible(true);
        menu.findItem(Menu.FIRST).setVisible(false);
      } else if (trackingService != null) {
        menu.findItem(Menu.FIRST+1).setVisible(false);
        menu.findItem(Menu.FIRST).setVisible(true);
      } else {
        menu.findItem(Menu.FIRST+1).setVisible(false);
        menu.findItem(Menu.FIRST).setVisible(false);
      }

      // Share and reset are offered only for MAKESHIFT or STANDARD trips, so they are hidden for
      // RAW trips and before any update.
      menu.findItem(Menu.FIRST+2)
          .setVisible((trip != null) && (trip.mode.equals(TripMode.MAKESHIFT) || (trip.mode.equals(TripMode.STANDARD))));
      menu.findItem(Menu.FIRST+3)
          .setVisible((trip != null) && (trip.mode.equals(TripMode.MAKESHIFT) || (trip.mode.equals(TripMode.STANDARD))));

      if (trackingStatus != null) {
        // The alert item shows only for LOCATION_DISABLED and POS_NOT_ON_ROUTE, and the spinner
        // only for WAITING_FOR_LOCATION; statuses with no case leave the items as they were.
        switch(trackingStatus) {
          case TRACKING_PAUSED:
            indeterminateProgress.setVisibility(View.INVISIBLE);
            menu.findItem(Menu.FIRST + 7).setVisible(false);
            menu.findItem(Menu.FIRST + 6).setVisible(false);
            break;
          case LOCATION_DISABLED:
            indeterminateProgress.setVisibility(View.INVISIBLE);
            menu.findItem(Menu.FIRST + 7).setVisible(false);
            menu.findItem(Menu.FIRST + 6).setVisible(true);
            break;
          case POS_NOT_ON_ROUTE:
            indeterminateProgress.setVisibility(View.INVISIBLE);
            menu.findItem(Menu.FIRST + 7).setVisible(false);
            menu.findItem(Menu.FIRST + 6).setVisible(true);
            break;
          case TRACKING_ONLINE:
            // The speed item is hidden while no speed is stored, and once the last checkpoint is
            // REACHED and the speed is under 10 km/h. A trip past its last stop has no last
            // checkpoint. Otherwise the speed is shown converted with distanceMultiplier.
            if (speed == null || (trip.lastCheckpoint != null && trip.lastCheckpoint.state == CheckpointState.REACHED &&
                TrackingUtils.toKilometersPerHour(speed) < 10.0f)) {
              menu.findItem(Menu.FIRST + 7).setVisible(false);
            } else {
              // The raw speed is converted with the unit multiplier before display.
              speedView.setSpeed(TrackingUtils.estimateDistanceFromSpeed(speed, distanceMultiplier));
              menu.findItem(Menu.FIRST + 7).setVisible(true);
            }
            indeterminateProgress.setVisibility(View.INVISIBLE);
            menu.findItem(Menu.FIRST + 6).setVisible(false);
            break;
          case TRACKING_ONLINE_SANS_SPEED:
            menu.findItem(Menu.FIRST + 7).setVisible(false);
            indeterminateProgress.setVisibility(View.INVISIBLE);

            menu.findItem(Menu.FIRST+6).setVisible(false);
            break;
          case WAITING_FOR_LOCATION:
            indeterminateProgress.setVisibility(View.VISIBLE);
            menu.findItem(Menu.FIRST + 7).setVisible(false);
            menu.findItem(Menu.FIRST + 6).setVisible(false);
            break;

        }
      } else {
        menu.findItem(Menu.FIRST + 7).setVisible(false);
        menu.findItem(Menu.FIRST + 6).setVisible(false);
      }

      // LOCATION_DISABLED takes priority; otherwise the item turns into an "Enable GPS" entry
      // under the same GPS, state and mode checks that refreshActivity uses for its toast.
      MenuItem enableLocation = menu.findItem(Menu.FIRST + 4);
      if (TrackingState.LOCATION_DISABLED == trackingStatus) {
        enableLocation.setTitle("Enable Location");
        enableLocation.setVisible(true);
      } else if (!connectivityChecker.isGpsEnabled() && trip != null
          && trip.hasState(CheckpointState.POTENTIALLY_REACHED)
          && this.trackingPrefs.isNetworkAndGpsMode()) {
        enableLocation.setTitle("Enable GPS");
        enableLocation.setVisible(true);
      } else {
        enableLocation.setVisible(false);
      }
    }
  }

  /**
   * Returns null when the stored unit matches neither option.
   */
  final String getSpeedUnitsLabel() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    String measurementUnits = preferences.getString(getString(R.string.measurement_units), getString(R.string.unit_metric));
    String speedUnits = null;

    if (measurementUnits.equals(getString(R.string.unit_metric))) {
      speedUnits = getString(R.string.metric_speed_label);
    } else if (measurementUnits.equals(getString(R.string.unit_imperial))) {
      speedUnits = getString(R.string.imperial_speed_label);
    }
    return speedUnits;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The superclass result is ignored, and every selection returns true.
    super.onOptionsItemSelected(item);

    switch(item.getItemId()){
      case Menu.FIRST+3:
        startTrackingService("ACTION_RESET_LOADED_TRIP");
        Toast.makeText(this, "Trip Reset", Toast.LENGTH_LONG).show();
        break;
      case Menu.FIRST+4:
        // Opens the system location-source settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
        break;
      case Menu.FIRST+2:
        shareTripStatus();
        break;
      case Menu.FIRST+1:
        startTrackingService("ACTION_RESUME_TRACKING");
        break;
      case Menu.FIRST+0:
        // Confirmation is offered only while waiting for a location and at most once per activity
        // instance, since the flag is cleared after the dialog, which then replaces the pause
        // command. The service is read without a null check; the pause item is visible only while
        // a service is bound.
        if (showConfirmPauseDialog && (trackingStatus == TrackingState.WAITING_FOR_LOCATION)) {
          TrackingService service = this.trackingService;
          boolean showDialog = false;

          // asks for confirmation only between 15 seconds and 8 minutes after tracking started
          if (!service.paused && (service.session.startTime != null)) {
            long timeElapsedSinceTrackingStarted =
                System.currentTimeMillis() - service.session.startTime;
            // For example, 2 minutes after start (120000 ms) shows the dialog, while 10 seconds or
            // 9 minutes pauses directly.
            showDialog = ((timeElapsedSinceTrackingStarted >= 15000)
                && (timeElapsedSinceTrackingStarted < 480000));
          }

          if (showDialog) {
            PausePromptDialog.newInstance().show(getSupportFragmentManager(), PausePromptDialog.TAG);
            showConfirmPauseDialog = false;
            break;
          }
        }
        startTrackingService("ACTION_PAUSE_TRACKING");
        break;
      case Menu.FIRST+5:
        startActivity(new Intent(this, PreferenceActivity.class));
        break;
    }
    return true;
  }

  /**
   * Builds a plain-text status and passes it to ACTION_SEND; lastUpdate must be non-null, because
   * the trip is read without a check.
   */
  final void shareTripStatus() {
    Trip trip = this.lastUpdate;
    String distanceLabel = this.distanceLabel;
    float distanceMultiplier = this.distanceMultiplier;
    Checkpoint departedCheckpoint = null;
    Checkpoint destinationCheckpoint = null;
    List<Checkpoint> activeCheckpoints = null;

    // The departed station is the row before the first active checkpoint, unless that checkpoint
    // is row 0 or the trip is reached. The destination is the last row when the last active
    // checkpoint is not already last. With 8 rows and rows 3 to 4 active, this gives row 2 and row
    // 7.
    if (((activeCheckpoints = trip.activeCheckpoints) != null) && !trip.activeCheckpoints.isEmpty()) {
      int index = trip.indexOf(trip.activeCheckpoints.get(0));
      if (index > 0 && !trip.isReached()) {
        departedCheckpoint = trip.checkpoints.get(index - 1);
      }

      index = trip.indexOf(trip.activeCheckpoints.get(trip.activeCheckpoints.size() - 1));
      if (index < trip.checkpoints.size() - 1) {
        destinationCheckpoint = trip.checkpoints.get(trip.checkpoints.size() - 1);
      }
    } else if (trip.isCrossed()) {
      // With no active checkpoints, a crossed trip reports its last row as the station left.
      departedCheckpoint = trip.checkpoints.get(trip.checkpoints.size() - 1);
    }

    StringBuilder message = new StringBuilder("Trip Status");

    message.append(Separators.lineSeparator);
    message.append(Separators.lineSeparator);

    TrackingUtils formatter = new TrackingUtils();

    if (departedCheckpoint != null) {
      message.append("Last station:");
      message.append(Separators.lineSeparator);
      message.append(((Place) departedCheckpoint.stop).name);
      message.append(" (").append(((Place) departedCheckpoint.stop).code).append(")");
      message.append(", ").append(
          TrackingUtils.formatDistance(departedCheckpoint, distanceLabel, distanceMultiplier).toLowerCase(Locale.ENGLISH));

      if (departedCheckpoint.crossedTime != null) {
        message.append(Separators.lineSeparator);
        message.append("Crossed at ");
        long crossedTime = departedCheckpoint.crossedTime;

        // start of the current day
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // clear() resets hour, minute and the other fields, so setting only year and day of year
        // yields local midnight of today.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        // Times from today show the clock time only. Times from this year use the short date
        // format, and older ones the full date.
        message.append(crossedTime >= calendar.getTimeInMillis()
            ? TrackingUtils.timeFormat.format(new Date(crossedTime))
            : crossedTime >= formatter.startOfYear ? TrackingUtils.timeShortDateFormat.format(new Date(crossedTime))
            : TrackingUtils.timeDateFormat.format(new Date(crossedTime)));
      }
      message.append(Separators.lineSeparator);
      message.append(Separators.lineSeparator);
    }

    if (activeCheckpoints != null) {
      for (Checkpoint checkpoint : activeCheckpoints) {
        message.append(TrackingUtils.getEventLabel(checkpoint.state)).append(":");
        message.append(Separators.lineSeparator);
        message.append(((Place) checkpoint.stop).name).append(" (").
            append(((Place) checkpoint.stop).code).append(")");
        // Distance is given for stations still ahead. Reached ones show their reached time
        // instead.
        if ((checkpoint.distanceAlongRoute != null) && (checkpoint.state != CheckpointState.REACHED)) {
          message.append(", ").append(
              TrackingUtils.formatDistance(checkpoint, distanceLabel, distanceMultiplier).
                  toLowerCase(Locale.ENGLISH));
        } else if (checkpoint.state == CheckpointState.REACHED && checkpoint.reachedTime != null) {
          // Reached times are formatted with relative time turned off, whatever the user's
          // preference.
          message.append(", ").append(formatter.formatRelativeTime(checkpoint.reachedTime, false));
        }
        message.append(Separators.lineSeparator);
        message.append(Separators.lineSeparator);
      }
    }

    if (destinationCheckpoint != null) {
      message.append("Destination:");
      message.append(Separators.lineSeparator);
      message.append(((Place) destinationCheckpoint.stop).name).append(" (").
          append(((Place) destinationCheckpoint.stop).code).append(")");
      message.append(", ").append(
          TrackingUtils.formatDistance(destinationCheckpoint, distanceLabel, distanceMultiplier).
              toLowerCase(Locale.ENGLISH));
      message.append(Separators.lineSeparator);
      message.append(Separators.lineSeparator);
    }

    // The footer uses the trip's startTime, formatted without relative time.
    message.append("Tracked on ").append(
        formatter.formatRelativeTime(trip.startTime, false));
    message.append(Separators.lineSeparator).append("via TripLens for Android app.example");

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
    sendIntent.setType("text/plain");

    startActivity(sendIntent);
    // The share is recorded as an analytics event after the send activity is started.
    analytics.sendEvent("Share", "trip_status_share", "Trip Status Share", null);
  }

  void onTrackingServiceConnected() {
    // trackingService must already be set when this runs. A paused service has its notifications
    // stopped, and only an active one is switched to foreground tracking.
    if (trackingService.paused) {
      TrackingNotifier.stopNotifications(trackingService);
    }
    trackingService.tracker = positionListener;
    trackingService.uiListener = updateListener;
    if (!trackingService.paused) {
      startTrackingService("ACTION_ACTIVATE_FOREGROUND_TRACKING");
    }

    // requests a fresh update when the service holds a newer one or a different status
    if (lastUpdate != null && lastUpdate.startTime != null) {
      long lastUpdateTime = lastUpdate.startTime;
      Trip serviceUpdate = trackingService.tripSummary.rawTrip();
      if ((serviceUpdate.startTime != null && serviceUpdate.startTime.longValue() > lastUpdateTime)
          || trackingStatus != trackingService.getStatus()) {
        trackingService.locationModel.publish();
      }
    } else {
      // With no stored update or start time, a publish is always requested.
      trackingService.locationModel.publish();
    }
    applyKeepScreenOn(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), trackingService.paused);
    updateMenu();
    // The share extra is removed so it is handled once, and the delayed task runs only on a fresh
    // launch, 250 ms later.
    if (getIntent().getBooleanExtra("SHARE_TRACKING_STATUS", false)) {
      getIntent().removeExtra("SHARE_TRACKING_STATUS");
      if (savedState == null) {
        handler.postDelayed(new TrackingRefreshTask(this), 250L);
      }
    }
    // Cleared once the connection steps are done.
    trackingService.listener = null;
  }

  /** Called once the user has been prompted to enable internet, so the prompt is not repeated. */
  final void afterLocationPrompt() {
    internetPromptDisplayed = true;
  }

  /** Called once the long-press hint has been shown, so it is not shown again. */
  final void hideStationLongPressHint() {
    showStationLongPressHint = false;
  }

  private void cancelPendingMessages(){
    // Removes queued messages of both codes at once.
    handler.removeMessages(MSG_PROMPT_INTERNET);
    handler.removeMessages(MSG_SCROLL_INTO_VIEW);
  }

  @Override
  protected void onNewIntent(Intent intent){
    // The new intent is not stored with setIntent, so getIntent still returns the one that started
    // the activity.
    if (intent.getBooleanExtra("SHARE_TRACKING_STATUS", false)){
      shareTripStatus();
    }
  }

}
