/*
 * Drives TrainSearchActivity under Robolectric as a user would, over a database that AppHost
 * prepares before each test. Helpers open the activity with a TRIP_EMPTY extra, type a query, read
 * the train numbers shown, check a row and tap an action-mode item, and read the station codes the
 * activity returned. The tests cover text search and its empty state, the route filter and
 * clearing it, keeping the query, filter and checked row across recreation, the route dialog, and
 * replacing a trip's stations after confirmation. host.settle() is called after each step, before
 * anything is asserted.
 */
package com.velvanex.triplens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.dialog.RemoveAllStationsDialog;
import com.velvanex.triplens.dialog.TrainRouteDialog;
import com.velvanex.triplens.transfer.Itinerary;
import com.velvanex.triplens.transfer.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The train search, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchActivityTest {

    private Application app;
    private AppHost host;
    /**
     * The activity under test; it is reassigned by open and after each recreation, so the helpers
     * read the current instance.
     */
    private TrainSearchActivity search;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpDatabase();
        host = new AppHost();
    }

    private void open(boolean tripEmpty) {
        // TRIP_EMPTY tells the activity whether the trip it adds to has no stations; with false,
        // adding a train asks before going on, as the last test shows.
        search = Robolectric.buildActivity(TrainSearchActivity.class,
                new Intent(app, TrainSearchActivity.class).putExtra("TRIP_EMPTY", tripEmpty)).setup().get();
        host.settle();
    }

    private void type(String query) {
        search.searchView.setQuery(query, false);
        // Advances the main looper's clock by 800 ms, so tasks posted with up to that delay run
        // before the list is read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        host.settle();
    }

    private List<String> listed() {
        List<String> numbers = new ArrayList<>();
        ListView list = search.resultsList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built afresh through getView with no recycled view and its
            // txtNumber text is taken, so the list is read in adapter order whether or not rows
            // are on screen.
            numbers.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtNumber)).getText().toString());
        }
        return numbers;
    }

    /** Checks the listed train and taps an action of the action mode on it. */
    private void act(int position, int item) {
        // The click checks the row, which opens the action mode; item is a menu id of that mode: 1
        // opens the route dialog and 2 adds the train to the trip in the tests below.
        search.resultsList.performItemClick(null, position, search.resultsList.getAdapter().getItemId(position));
        search.actionMode.getMenu().performIdentifierAction(item, 0);
        host.settle();
    }

    private List<String> resultCodes() {
        List<String> codes = new ArrayList<>();
        // Unchecked cast: the STATIONS extra of the result intent is read as a list of Place.
        for (Place place : (List<Place>) shadowOf(search).getResultIntent().getSerializableExtra("STATIONS")) {
            codes.add(place.code);
        }
        return codes;
    }

    @Test
    public void findsTrainsByTextSortedByNumber() {
        open(true);
        // With no query and no filter, all five trains show in ascending number order.
        assertEquals(Arrays.asList("16221", "16222", "56501", "56502", "66521"), listed());
        type("kuppam");
        assertEquals(Arrays.asList("16221", "16222"), listed());
        assertEquals("Search results for 'kuppam'", ((TextView) search.getSupportActionBar().getCustomView()
                .findViewById(R.id.txtSubtitle)).getText().toString());

        type("zzz");
        assertEquals(View.VISIBLE, search.emptyView.getVisibility());
        // A query that matches no train shows the empty view with the search hint.
        assertEquals("Try another search", ((TextView) search.emptyView.findViewById(R.id.txtSubtitle)).getText().toString());
    }

    @Test
    public void filterKeepsTheTrainsRunningThatWayAndCanBeCleared() {
        open(true);
        Itinerary itinerary = new Itinerary();
        itinerary.origin = AppHost.station("KJM");
        itinerary.destination = AppHost.station("SBC");
        itinerary.routes = Arrays.asList(11L);
        // A filter from KJM to SBC over route 11 leaves only 16222 of the five trains.
        search.onFilterApplied(itinerary);
        host.settle();
        assertEquals(Arrays.asList("16222"), listed());

        type("passenger");
        // With the filter on, 'passenger' matches none of the remaining trains, and while a query
        // is set the subtitle asks for another search.
        assertEquals(View.VISIBLE, search.emptyView.getVisibility());
        assertEquals("Try another search", ((TextView) search.emptyView.findViewById(R.id.txtSubtitle)).getText().toString());
        type("");
        // With the query cleared, a filter with an empty route list makes the empty view offer to
        // clear the filter; tapping it restores all five trains.
        search.onFilterApplied(filterWithNoTrains());
        host.settle();
        assertEquals("Tap to clear filter", ((TextView) search.emptyView.findViewById(R.id.txtSubtitle)).getText().toString());
        search.emptyView.performClick();
        host.settle();
        assertEquals(5, listed().size());
    }

    @Test
    public void keepsItsQueryFilterAndCheckedTrainWhenRecreated() {
        org.robolectric.android.controller.ActivityController<TrainSearchActivity> controller =
                Robolectric.buildActivity(TrainSearchActivity.class, new Intent(app, TrainSearchActivity.class)).setup();
        search = controller.get();
        host.settle();
        Itinerary itinerary = new Itinerary();
        itinerary.origin = AppHost.station("KJM");
        itinerary.destination = AppHost.station("SBC");
        itinerary.routes = Arrays.asList(11L);
        search.onFilterApplied(itinerary);
        type("kuppam");
        search.resultsList.performItemClick(null, 0, search.resultsList.getAdapter().getItemId(0));

        // recreate() destroys and rebuilds the activity through saved instance state, so the new
        // instance has to be read again from the controller.
        search = controller.recreate().get();
        host.settle();
        assertEquals(Arrays.asList("16222"), listed());
        assertEquals("Search results for 'kuppam'", ((TextView) search.getSupportActionBar().getCustomView()
                .findViewById(R.id.txtSubtitle)).getText().toString());
        // The checked row survives, and its action mode comes back with it.
        assertEquals(0, search.resultsList.getCheckedItemPosition());
        assertTrue(search.actionMode != null);
        // The filter still holds for the next search.
        type("16");
        assertEquals(Arrays.asList("16222"), listed());
    }

    /**
     * Origin MYS, destination DBU and an empty routes list, so no train passes this filter.
     */
    private static Itinerary filterWithNoTrains() {
        Itinerary itinerary = new Itinerary();
        itinerary.origin = AppHost.station("MYS");
        itinerary.destination = AppHost.station("DBU");
        itinerary.routes = new ArrayList<Long>();
        return itinerary;
    }

    @Test
    public void routeShowsTheStopsInRunningOrder() {
        open(true);
        // A mode the user closed is done with: the next tap opens a new one.
        search.resultsList.performItemClick(null, 0, search.resultsList.getAdapter().getItemId(0));
        search.actionMode.finish();
        // Position 1 in the unfiltered, number-sorted list is 16222; menu id 1 opens its route.
        act(1, 1);
        DialogFragment route = AppHost.dialog(search, TrainRouteDialog.class);
        assertEquals("Kuppam Mysuru Express", ((TextView) route.getDialog().findViewById(R.id.txtTrainName)).getText().toString());
        assertEquals("Kuppam - Mysuru Junction", ((TextView) route.getDialog().findViewById(R.id.txtRouteInfo)).getText().toString());
        ListView stops = (ListView) route.getDialog().findViewById(R.id.listView);
        // Eight stops with the first marked Start; tapping the positive button returns those same
        // eight codes, in order, as the result.
        assertEquals(8, stops.getAdapter().getCount());
        assertEquals("Start", ((TextView) stops.getAdapter().getView(0, null, stops).findViewById(R.id.txtStationState)).getText().toString());
        assertEquals("Bangarapet", ((TextView) stops.getAdapter().getView(1, null, stops).findViewById(R.id.txtStationName)).getText().toString());

        ((AlertDialog) route.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(search.isFinishing());
        assertEquals(Arrays.asList("KPN", "BWT", "MLO", "KJM", "SBC", "RMGM", "MYA", "MYS"), resultCodes());
    }

    @Test
    public void addingToATripWithStationsAsksToReplaceThem() {
        open(false);
        // Position 4 is 66521, the last by number; since the trip is not empty, adding it shows
        // RemoveAllStationsDialog instead of finishing.
        act(4, 2);
        assertFalse(search.isFinishing());
        ((AlertDialog) AppHost.dialog(search, RemoveAllStationsDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Once confirmed, the result carries the train's stations: here three.
        assertEquals(Arrays.asList("SBC", "KJM", "HSRA"), resultCodes());
    }
}
