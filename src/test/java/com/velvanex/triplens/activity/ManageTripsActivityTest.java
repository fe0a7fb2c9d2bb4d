/*
 * Drives ManageTripsActivity under Robolectric, covering the listing and search of saved trips,
 * the empty states, and the contextual action mode whose items, by id, resume (1), show details
 * (2), edit (3), delete (4), reset (5), view (6) and pause (7) a trip. setUp sets up the database
 * and saves two trips before any test opens the screen: Work with modify time 1000, and Hosur run
 * at the current time. Tests that need a tracked trip load and resume it through the host's
 * tracking service before open(). act() checks a row, fires an action-mode item and settles the
 * host, so the tests then read the list, dialogs and service state.
 */
package com.velvanex.triplens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.velvanex.model.Point;
import com.velvanex.timing.PaceTracker;
import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.dialog.AnotherTripBeingTrackedDialog;
import com.velvanex.triplens.dialog.DeleteTripDialog;
import com.velvanex.triplens.dialog.TripDetailsDialog;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The manage trips screen, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ManageTripsActivityTest {

    private Application app;
    private AppHost host;
    private CachingTripStore store;
    private ManageTripsActivity manage;
    private Trip work;
    private Trip hosur;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpDatabase();
        host = new AppHost();
        store = new CachingTripStore(app);
        work = store.insertTrip(null, "Work", AppHost.stations("SBC", "KJM", "MLO"), 1000);
        // Hosur run is saved now and Work long before, so Hosur run lists first and Work at
        // position 1 unless saved progress changes the order.
        hosur = store.insertTrip(null, "Hosur run", AppHost.stations("YNK", "KJM", "HSRA"), System.currentTimeMillis());
    }

    private void open() {
        manage = Robolectric.buildActivity(ManageTripsActivity.class).setup().get();
        host.settle();
    }

    /**
     * Reads the given text view from every adapter row, built without a recycled view.
     */
    private List<String> listed(int id) {
        List<String> texts = new ArrayList<>();
        ListView list = manage.tripList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void type(String query) {
        manage.searchView.setQuery(query, false);
        // Advances the main looper 800 ms so that work posted for the new query runs before the
        // list is read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        host.settle();
    }

    /** Checks the listed trip and taps an action of the action mode on it. */
    private void act(int position, int item) {
        // The adapter's own id for the row is passed, so the checked item matches the trip, and
        // checking a row starts the action mode whose menu is used next.
        manage.tripList.performItemClick(null, position, manage.tripList.getAdapter().getItemId(position));
        manage.actionMode.getMenu().performIdentifierAction(item, 0);
        host.settle();
    }

    private void track(Trip trip) {
        // Loads the trip and then resumes tracking, as two commands with their own start ids, so
        // the trip is tracked and not paused.
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_LOAD_TRIP")
                .putExtra("TRIP_ID", trip.id), 0, 100);
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_RESUME_TRACKING"), 0, 101);
        host.settle();
    }

    @Test
    public void listsAndFindsTheSavedTrips() {
        open();
        assertEquals(Arrays.asList("Hosur run", "Work"), listed(R.id.txtName));
        assertEquals(Arrays.asList("Yelahanka - Hosur", "Bengaluru City - Malur"), listed(R.id.txtRouteInfo));
        // Hosur run was saved at the current time, so its relative saved time reads as moments
        // ago.
        assertEquals("Created/Modified moments ago", listed(R.id.txtLastSavedTime).get(0));
        // A time ahead of now is told as the platform tells it, not as past.
        long later = System.currentTimeMillis() + 7200000L;
        // A time two hours ahead, formatted as relative, gives the same string as DateUtils.
        assertEquals(android.text.format.DateUtils.getRelativeTimeSpanString(later).toString(),
                new com.velvanex.triplens.util.TrackingUtils().formatRelativeTime(later, true));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.use_relative_time), false).commit();
        // With relative time off, the row shows a day number, a three-letter month and a 24-hour
        // time. The failing text is passed as the assert message.
        assertTrue(listed(R.id.txtLastSavedTime).get(0), listed(R.id.txtLastSavedTime).get(0).matches("Created/Modified \\d+ \\w{3} \\d\\d:\\d\\d"));

        // "malur" finds Work through its route info, whose text ends in Malur.
        type("malur");
        assertEquals(Arrays.asList("Work"), listed(R.id.txtName));
        // A search with no match shows the empty view with a search hint, not the create-a-trip
        // hint used when no trips are saved.
        type("goa");
        assertEquals(View.VISIBLE, manage.emptyView.getVisibility());
        assertEquals("Try another search", ((TextView) manage.emptyView.findViewById(R.id.txtSubtitle)).getText().toString());
        // Collapsing and clearing the search view and then expanding it again restores the last
        // query, "goa".
        manage.searchView.onActionViewCollapsed();
        manage.searchView.setQuery("", false);
        manage.searchView.onActionViewExpanded();
        assertEquals("goa", manage.searchView.getQuery().toString());

        // Menu.FIRST + 1 starts the trip builder for a new trip.
        shadowOf(manage).clickMenuItem(android.view.Menu.FIRST + 1);
        Intent newTrip = shadowOf(manage).getNextStartedActivity();
        assertEquals(TripBuilderAction.ACTION_NEW_TRIP.name(), newTrip.getAction());
    }

    @Test
    public void noTripsSaysToCreateOne() {
        store.deleteTrip(work.id);
        store.deleteTrip(hosur.id);
        open();
        assertEquals(View.VISIBLE, manage.emptyView.getVisibility());
        assertEquals("Tap '+' to create a new one", ((TextView) manage.emptyView.findViewById(R.id.txtSubtitle)).getText().toString());
    }

    @Test
    public void detailsEditAndResume() {
        open();
        // Row 1 is Work, and item 2 opens its details dialog.
        act(1, 2);
        assertNotNull(AppHost.dialog(manage, TripDetailsDialog.class));

        act(1, 3);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(TripBuilderAction.ACTION_EDIT_TRIP.name(), edit.intent.getAction());
        assertEquals(work.id, ((Trip) edit.intent.getSerializableExtra("TRIP")).id);
        // The edit request code here is 2, where Home uses 1.
        assertEquals(2, edit.requestCode);

        // Resuming Work loads it into the service and finishes the screen.
        act(1, 1);
        assertTrue(host.trackingService.isTripLoaded());
        assertTrue(manage.isFinishing());
    }

    @Test
    public void deleteAsksUnlessToldNeverTo() {
        // A user's tap puts the screen in touch mode, where the list keeps its checked id until
        // its next layout.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open();
        act(1, 4);
        // The neutral button deletes Work, stores confirm_trip_deletion as false and ends the
        // action mode.
        host.click(AppHost.dialog(manage, DeleteTripDialog.class), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Hosur run"), listed(R.id.txtName));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean(app.getString(R.string.confirm_trip_deletion), true));
        assertNull(manage.actionMode);

        // With confirmation off, deleting the last trip asks nothing and leaves the empty view
        // showing.
        act(0, 4);
        assertNull(AppHost.dialog(manage, DeleteTripDialog.class));
        assertEquals(View.VISIBLE, manage.emptyView.getVisibility());
    }

    @Test
    public void resetDropsATripsProgress() throws Exception {
        PaceTracker tracker = new PaceTracker(work.stops);
        tracker.update(new Point(12.9781, 77.5695));
        // The result of the second update is saved as Work's progress.
        store.saveTripProgress(work.id, tracker.update(new Point(12.98193, 77.58749)));
        open();
        // Tracked last, the trip is listed first.
        assertEquals(Arrays.asList("Work", "Hosur run"), listed(R.id.txtName));
        // Reset on Work, now at position 0, shows a toast and leaves no stored progress.
        act(0, 5);
        assertTrue(ShadowToast.showedToast("Trip has been reset"));
        assertNull(store.loadTripWithProgress(work.id).progress);
    }

    @Test
    public void theTrackedTripOffersPauseAndView() {
        track(work);
        open();
        manage.tripList.performItemClick(null, 1, work.id);
        host.settle();
        Menu menu = manage.actionMode.getMenu();
        // For the tracked trip, pause (7) is shown and delete (4) is hidden.
        assertTrue(menu.findItem(7).isVisible());
        assertFalse(menu.findItem(4).isVisible());

        // View (6) starts a screen for Work, passed as its TRIP extra, and finishes this one.
        menu.performIdentifierAction(6, 0);
        assertEquals(work.id, ((Trip) shadowOf(manage).getNextStartedActivity().getSerializableExtra("TRIP")).id);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void pausingTheTrackedTrip() {
        track(work);
        open();
        // Pause through the action mode pauses the service and clears the screen's trackingTrip.
        act(1, 7);
        assertTrue(host.trackingService.paused);
        assertNull(manage.trackingTrip);
    }

    @Test
    public void resumingWhileAnotherTripIsTrackedAsksFirst() {
        track(hosur);
        open();
        // Resuming Work while Hosur run is tracked asks first, and the screen stays open until the
        // dialog is confirmed.
        act(1, 1);
        DialogFragment another = AppHost.dialog(manage, AnotherTripBeingTrackedDialog.class);
        assertNotNull(another);
        assertFalse(manage.isFinishing());
        host.click(another, DialogInterface.BUTTON_POSITIVE);
        assertTrue(manage.isFinishing());
        // After confirming, the screen finishes and the service's loaded trip has three
        // checkpoints.
        assertEquals(3, host.trackingService.tripSummary.rawTrip().checkpoints.size());
    }
}
