/*
 * Drives HomeActivity under Robolectric as a user would, covering its first-run licence dialog,
 * recent-trips list, tracking header, trip details, menu and rate prompt. Each test first sets up
 * state: default shared preferences, trips saved through CachingTripStore, or a trip loaded by
 * calling the host's tracking service directly. It then opens the screen with open() or
 * openAccepted() and checks views, stored preferences and started intents. The helpers share the
 * app, host, prefs and home fields, and home is only set by open(), so listedTrips(), ratePrompt()
 * and the view assertions need an open() call first. Most steps settle the host before asserting.
 */
package com.velvanex.triplens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.dialog.AnotherTripBeingTrackedDialog;
import com.velvanex.triplens.dialog.RateAppDialog;
import com.velvanex.triplens.dialog.TripDetailsDialog;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Home screen, driven as a user would, with the real services run by the host. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    private AppHost host;
    private SharedPreferences prefs;
    /**
     * Set only by open(), and replaced on each later call, so helpers always read the most
     * recently opened screen.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new host for each test; its trackingService field is the service the tests call
        // directly to load a trip.
        host = new AppHost();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private HomeActivity open() {
        // setup() takes the activity through create, start and resume, and the host is then
        // settled before the caller asserts.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        host.settle();
        return home;
    }

    private HomeActivity openAccepted() {
        // commit() writes synchronously, so the accepted flag is stored before the activity is
        // built and reads it.
        prefs.edit().putBoolean(app.getString(R.string.eula_accepted), true).commit();
        return open();
    }

    private Trip save(String name, long modifyTime, String... codes) {
        // The modify time decides the order of the recent list: in the six-trip test, Trip 8 saved
        // at 8000 is listed before Trip 3 at 3000.
        return new CachingTripStore(app).insertTrip(null, name, AppHost.stations(codes), modifyTime);
    }

    private List<String> listedTrips() {
        List<String> names = new ArrayList<>();
        ListView list = home.recentTripsList;
        // Each row is built from the adapter with no recycled view, so the names reflect the
        // adapter's contents, not what is laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.txtTripName)).getText().toString());
        }
        return names;
    }

    private Intent nextActivity(Class<?> type) {
        // Drains the application's started-activity queue until an intent for the class turns up.
        // Intents skipped on the way are consumed, so a later call will not see them, and null
        // comes back once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsTheEulaThenSetsUpAndListsTrips() {
        open();
        // The latest dialog right after a first open is the licence dialog, shown before any
        // preference marks it accepted.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        // Nothing starts behind the EULA.
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(app.getDatabasePath("tl.db").exists());

        // Accepting stores the accepted flag and a version code, creates the database file and
        // hides the setup progress. With no trips saved yet, the empty view and the New Trip
        // action show.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(prefs.getBoolean(app.getString(R.string.eula_accepted), false));
        assertTrue(prefs.contains(app.getString(R.string.version_code)));
        assertTrue(app.getDatabasePath("tl.db").exists());
        assertEquals(View.GONE, home.dbSetupProgress.getVisibility());
        assertEquals(View.VISIBLE, home.noTripsView.getVisibility());
        assertTrue(shows(home.getWindow().getDecorView(), "New Trip"));

        // The trip is saved behind the open screen's back, so the list only picks it up after the
        // service is asked to broadcast the loaded-trip status and the host settles.
        save("To Malur", 1000, "SBC", "KJM", "MLO");
        home.startTrackingService("ACTION_BROADCAST_LOADED_TRIP_STATUS");
        host.settle();
        assertEquals(View.VISIBLE, home.recentTripsList.getVisibility());
        assertEquals(View.GONE, home.noTripsView.getVisibility());
        // Route info joins the first and last station names: SBC gives Bengaluru City and MLO
        // gives Malur.
        assertEquals("Bengaluru City - Malur",
                ((TextView) home.recentTripsList.getAdapter().getView(0, null, home.recentTripsList)
                        .findViewById(R.id.txtRouteInfo)).getText().toString());
    }

    @Test
    public void eulaNotAcceptedKeepsTheMenuAway() {
        open();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back neither accepts nor rejects: the dialog stays up, both flags stay false, no service
        // starts and the menu action stays hidden.
        eula.onBackPressed();
        host.settle();
        assertTrue(eula.isShowing());
        assertFalse(home.eulaRejected);
        assertFalse(home.eulaAccepted);
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(shows(home.getWindow().getDecorView(), "New Trip"));
    }

    @Test
    public void turningThePhoneKeepsTheEulaUntilAccepted() {
        // The controller is kept so recreate() can put the activity through a configuration
        // change, as turning the phone does.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        host.settle();
        // recreate() hands back a new activity instance, so home is reassigned before its flags
        // are read.
        home = controller.recreate().get();
        host.settle();
        // After the rebuild, the licence dialog is shown again and is still unaccepted until its
        // positive button is clicked.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertFalse(home.eulaRejected);
        assertFalse(prefs.getBoolean(app.getString(R.string.eula_accepted), false));
        assertNull(shadowOf(app).peekNextStartedService());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(prefs.getBoolean(app.getString(R.string.eula_accepted), false));
        assertTrue(home.eulaAccepted);
    }

    /** Whether a shown text view under the view has the text. */
    static boolean shows(View view, String text) {
        // A view that is not visible hides everything under it, so the search stops here without
        // looking at its children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The comparison ignores case, so "NEW TRIP" would match "New Trip".
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return true;
        }
        // Searches depth first and returns on the first visible match.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listsUpToSixRecentTripsLeavingOutTheLoadedOne() {
        // The database is set up directly, so trips can be saved and loaded before the screen
        // opens and without going through the licence dialog.
        AppHost.setUpDatabase();
        // Eight trips with modify times 1000 through 8000.
        for (int i = 1; i <= 8; i++) {
            save("Trip " + i, i * 1000L, "SBC", "KJM");
        }
        // Saved with the latest modify time (99000) and then loaded into the service, so it is the
        // tracked trip.
        Trip tracked = save("Tracked", 99000L, "KJM", "MLO");
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_LOAD_TRIP")
                .putExtra("TRIP_ID", tracked.id), 0, 100);
        openAccepted();

        // Only six rows are listed, newest first: Trip 8 down to Trip 3, with Trip 2 and Trip 1
        // dropped. Tracked is the newest trip but is left out of the list because it is loaded,
        // and it shows in the header instead.
        assertEquals(listOf("Trip 8", "Trip 7", "Trip 6", "Trip 5", "Trip 4", "Trip 3"), listedTrips());
        assertEquals(View.VISIBLE, home.trackingHeader.getVisibility());
        assertEquals("Now tracking", home.trackingHeaderTitle.getText().toString());
        assertEquals("Tracked", home.trackingTripName.getText().toString());
        assertEquals("Krishnarajapuram - Malur", home.trackingTripStations.getText().toString());

        // Tapping the header starts TrackingActivity with the loaded trip as its TRIP extra.
        home.trackingHeader.performClick();
        Intent tracking = nextActivity(TrackingActivity.class);
        assertEquals(tracked.id, ((Trip) tracking.getSerializableExtra("TRIP")).id);
    }

    @Test
    public void headerFollowsTheTrackingStatus() {
        AppHost.setUpDatabase();
        Trip trip = save("To Malur", 1000, "SBC", "KJM", "MLO");
        openAccepted();
        assertEquals(View.GONE, home.trackingHeader.getVisibility());

        // Loading the only saved trip while Home is open shows the header and hides both the list
        // and the empty view.
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_LOAD_TRIP")
                .putExtra("TRIP_ID", trip.id), 0, 100);
        host.settle();
        assertEquals(View.VISIBLE, home.trackingHeader.getVisibility());
        assertEquals(View.GONE, home.recentTripsList.getVisibility());
        assertEquals(View.GONE, home.noTripsView.getVisibility());

        // Pausing through the screen's own service call drops the header and returns the trip to
        // the recent list.
        home.startTrackingService("ACTION_PAUSE_TRACKING");
        host.settle();
        assertEquals(View.GONE, home.trackingHeader.getVisibility());
        assertEquals(listOf("To Malur"), listedTrips());
    }

    @Test
    public void tripDetailsResumeAndEdit() {
        AppHost.setUpDatabase();
        Trip trip = save("To Malur", 1000, "SBC", "KJM", "MLO");
        openAccepted();
        // The row id passed is the trip id, and the details dialog is then looked up by its tag.
        home.recentTripsList.performItemClick(null, 0, trip.id);
        host.settle();
        TripDetailsDialog details = (TripDetailsDialog) home.getSupportFragmentManager().findFragmentByTag(TripDetailsDialog.TAG);
        ListView stops = (ListView) details.getDialog().findViewById(R.id.listView);
        // One row per station: SBC, KJM and MLO.
        assertEquals(3, stops.getAdapter().getCount());
        assertEquals("To Malur", ((TextView) details.getDialog().findViewById(R.id.txtTripName)).getText().toString());

        // The neutral button edits the trip: TripBuilderActivity is started with ACTION_EDIT_TRIP
        // and request code 1.
        host.click(details, DialogInterface.BUTTON_NEUTRAL);
        Intent edit = nextActivity(TripBuilderActivity.class);
        assertEquals(TripBuilderAction.ACTION_EDIT_TRIP.name(), edit.getAction());
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);

        home.recentTripsList.performItemClick(null, 0, trip.id);
        host.settle();
        // The positive button on a fresh details dialog loads the trip into the service and leaves
        // it unpaused.
        host.click((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(TripDetailsDialog.TAG),
                DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.trackingService.isTripLoaded());
        assertFalse(host.trackingService.paused);
    }

    @Test
    public void resumingWhileAnotherTripIsTrackedAsksFirst() {
        AppHost.setUpDatabase();
        Trip first = save("First", 1000, "SBC", "KJM");
        Trip second = save("Second", 2000, "KJM", "MLO");
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_LOAD_TRIP")
                .putExtra("TRIP_ID", first.id), 0, 100);
        openAccepted();

        // With First loaded and left out of the recent list, Second is the only row, at position
        // 0.
        home.recentTripsList.performItemClick(null, 0, second.id);
        host.settle();
        // Resuming Second while First is tracked opens AnotherTripBeingTrackedDialog, and the
        // header keeps showing First until that dialog is confirmed.
        host.click((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(TripDetailsDialog.TAG),
                DialogInterface.BUTTON_POSITIVE);
        DialogFragment another = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(AnotherTripBeingTrackedDialog.TAG);
        assertNotNull(another);
        assertEquals("First", home.trackingTripName.getText().toString());

        // Confirming switches the header to Second and leaves tracking unpaused.
        host.click(another, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Second", home.trackingTripName.getText().toString());
        assertFalse(host.trackingService.paused);
    }

    @Test
    public void menuLeadsToTheOtherScreens() {
        AppHost.setUpDatabase();
        openAccepted();
        // Menu.FIRST, FIRST + 1 and FIRST + 2 open the trip builder for a new trip,
        // ManageTripsActivity and PreferenceActivity.
        shadowOf(home).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(TripBuilderAction.ACTION_NEW_TRIP.name(), nextActivity(TripBuilderActivity.class).getAction());
        shadowOf(home).clickMenuItem(android.view.Menu.FIRST + 1);
        assertNotNull(nextActivity(ManageTripsActivity.class));
        shadowOf(home).clickMenuItem(android.view.Menu.FIRST + 2);
        assertNotNull(nextActivity(PreferenceActivity.class));
    }

    private void use(long launches, long installedDaysAgo, long locations, long trackedMinutes, float distance) {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // The install time is set installedDaysAgo days back from now, and the tracked minutes are
        // stored as milliseconds, so 15 minutes becomes 900,000.
        prefs.edit().putLong(app.getString(R.string.app_launch_count), launches)
                .putLong(app.getString(R.string.app_install_timestamp), System.currentTimeMillis() - installedDaysAgo * day)
                .putLong(app.getString(R.string.total_location_count), locations)
                .putLong(app.getString(R.string.total_tracking_duration), trackedMinutes * 60 * 1000)
                .putFloat(app.getString(R.string.total_distance_travelled), distance).commit();
    }

    private RateAppDialog ratePrompt() {
        return (RateAppDialog) home.getSupportFragmentManager().findFragmentByTag(RateAppDialog.TAG);
    }

    @Test
    public void ratePromptShowsOnceUsageIsMetAndRateNowOpensTheStore() {
        AppHost.setUpDatabase();
        // Five launches, three days installed, 40 locations, 15 minutes and 25000 of distance are
        // enough for the prompt to show on open.
        use(5, 3, 40, 15, 25000);
        openAccepted();
        // Rate now marks the app as rated and opens the store listing.
        host.click(ratePrompt(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(app.getString(R.string.app_rated), false));
        assertEquals("market://details?id=com.velvanex.triplens", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptWaitsForEveryThreshold() {
        AppHost.setUpDatabase();
        // The same usage with 39 locations shows no prompt, so 40 is the fewest locations that
        // pass with these other values.
        use(5, 3, 39, 15, 25000);
        openAccepted();
        assertNull(ratePrompt());
    }

    @Test
    public void ratePromptLaterAndNever() {
        AppHost.setUpDatabase();
        use(5, 3, 40, 15, 25000);
        openAccepted();
        // Later adds one to the later count.
        host.click(ratePrompt(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getLong(app.getString(R.string.rate_app_later_count), 0));
        // Asked again only three days after Later, with 20 more locations tracked.
        use(6, 5, 60, 30, 40000);
        // Reopened right after Later, the stored later timestamp is too recent, so no prompt
        // shows.
        open();
        assertNull(ratePrompt());
        // Moving the Later timestamp four days back gets past the three-day wait, so the next open
        // shows the prompt.
        prefs.edit().putLong(app.getString(R.string.rate_app_later_timestamp), System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000)
                .commit();
        open();
        // The neutral button stores do_not_rate_app, and the following open shows no prompt.
        host.click(ratePrompt(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean(app.getString(R.string.do_not_rate_app), false));
        open();
        assertNull(ratePrompt());
    }

    private static List<String> listOf(String... names) {
        // Arrays.asList returns a fixed-size list, and List.equals compares elements in order, so
        // it equals the ArrayList from listedTrips().
        return java.util.Arrays.asList(names);
    }
}
