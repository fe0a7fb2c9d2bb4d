/*
 * Drives TripBuilderActivity and StationSearchActivity under Robolectric as a user would, over a
 * database that AppHost prepares before each test. Station lists reach the builder through direct
 * onActivityResult calls with a STATIONS extra, request 1 coming from the station search and
 * request 2 from the train search; the builder's stops are then read from its adapter. Menu items
 * on the activity, and on the action mode of a checked station, are tapped by id, and dialogs are
 * answered through AppHost. The tests cover opening, saving, discarding, starting tracking,
 * editing the stop list, and keeping state across recreation.
 */
package com.velvanex.triplens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.database.TripStore;
import com.velvanex.triplens.dialog.AddStationsDialog;
import com.velvanex.triplens.dialog.AnotherTripBeingTrackedDialog;
import com.velvanex.triplens.dialog.TripNameDialog;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Place;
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

/** The trip builder and the station search, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class TripBuilderActivityTest {

    private Application app;
    private AppHost host;
    /**
     * Set by open and after recreation, so the helpers read the current instance.
     */
    private TripBuilderActivity builder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpDatabase();
        host = new AppHost();
    }

    private TripBuilderActivity open(Intent intent) {
        builder = Robolectric.buildActivity(TripBuilderActivity.class, intent).setup().get();
        host.settle();
        return builder;
    }

    /**
     * Any codes given are placed in the list as if the station search had returned them; with
     * none, the trip starts empty.
     */
    private TripBuilderActivity openNew(String... codes) {
        open(new Intent(app, TripBuilderActivity.class).setAction(TripBuilderAction.ACTION_NEW_TRIP.name()));
        if (codes.length > 0) {
            stationsReturned(1, codes);
        }
        return builder;
    }

    private void stationsReturned(int request, String... codes) {
        Intent result = new Intent().putExtra("STATIONS", new ArrayList<>(AppHost.stations(codes)));
        // Calls the activity's handler directly rather than finishing a started child activity;
        // request 1 matches the station search and request 2 the train search, as
        // addStationsOffersATrainOrStations shows.
        builder.onActivityResult(request, Activity.RESULT_OK, result);
        host.settle();
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        // Reads the adapter's stops field rather than the views, so order and membership are
        // checked without building rows.
        for (Place place : builder.stationAdapter.stops) {
            codes.add(place.code);
        }
        return codes;
    }

    private String row(int position, int id) {
        ListView list = builder.stationList;
        // Builds the row view for position with no recycled view and returns the text of its child
        // with the given id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Checks the station and taps an action of the action mode on it. */
    private void act(int position, int item) {
        // Passes the position as the row id. Checking a row opens the action mode, whose ids the
        // tests use: 1 up, 2 down, 3 remove, 4 auto order, 5 mark as start, 6 mark as destination.
        builder.stationList.performItemClick(null, position, position);
        builder.actionMode.getMenu().performIdentifierAction(item, 0);
        host.settle();
    }

    @Test
    public void opensANewOrASavedTripWithItsStopNumbers() {
        openNew();
        assertEquals(0, builder.stationAdapter.getCount());
        assertEquals(View.VISIBLE, builder.findViewById(R.id.emptyView).getVisibility());

        // A trip of three stations is saved first so the edit action has one to load from the TRIP
        // extra.
        Trip saved = new CachingTripStore(app).insertTrip(null, "To Malur", AppHost.stations("SBC", "KJM", "MLO"), 1000);
        open(new Intent(app, TripBuilderActivity.class).setAction(TripBuilderAction.ACTION_EDIT_TRIP.name())
                .putExtra("TRIP", saved));
        assertEquals("To Malur", builder.tripNameInput.getText().toString());
        // The first and last rows are labelled by role and the middle ones are counted from 1, so
        // three stops read start, stop 1, destination.
        assertEquals(Arrays.asList("start", "stop 1", "destination"),
                Arrays.asList(row(0, R.id.txtStopNumber), row(1, R.id.txtStopNumber), row(2, R.id.txtStopNumber)));
        assertEquals("Krishnarajapuram", row(1, R.id.txtStationName));
    }

    @Test
    public void addStationsOffersATrainOrStations() {
        openNew("SBC");
        // Menu.FIRST opens the add-stations choice: item 0 searches by train and item 1 by
        // station.
        shadowOf(builder).clickMenuItem(android.view.Menu.FIRST);
        host.settle();
        AlertDialog add = (AlertDialog) AppHost.dialog(builder, AddStationsDialog.class).getDialog();
        assertEquals("Add stations", add.getListView().getAdapter().getItem(1));

        shadowOf(add).clickOnItem(1);
        Intent search = shadowOf(builder).getNextStartedActivityForResult().intent;
        assertEquals(StationSearchActivity.class.getName(), search.getComponent().getClassName());
        // The station search is seeded with the trip's current stops, and the list it returns
        // replaces them: SBC plus KJM and MLO gives SBC, KJM, MLO.
        assertEquals(Arrays.asList(AppHost.station("SBC")), search.getSerializableExtra("STATIONS"));
        stationsReturned(1, "SBC", "KJM", "MLO");
        assertEquals(Arrays.asList("SBC", "KJM", "MLO"), codes());

        shadowOf(builder).clickMenuItem(android.view.Menu.FIRST);
        host.settle();
        shadowOf((AlertDialog) AppHost.dialog(builder, AddStationsDialog.class).getDialog()).clickOnItem(0);
        Intent trains = shadowOf(builder).getNextStartedActivityForResult().intent;
        assertEquals(TrainSearchActivity.class.getName(), trains.getComponent().getClassName());
        // TRIP_EMPTY is false because the trip holds stations; the train's stations then replace
        // the current three entirely.
        assertFalse(trains.getBooleanExtra("TRIP_EMPTY", true));
        stationsReturned(2, "DBU", "YNK", "KJM");
        assertEquals(Arrays.asList("DBU", "YNK", "KJM"), codes());
    }

    @Test
    public void removesAndMovesAStation() {
        openNew("SBC", "KJM", "MLO", "BWT");
        // Removing position 1 (KJM) leaves three stations, shows a toast and closes the action
        // mode.
        act(1, 3);
        assertEquals(Arrays.asList("SBC", "MLO", "BWT"), codes());
        assertTrue(ShadowToast.showedToast("Krishnarajapuram removed"));
        assertNull(builder.actionMode);

        // Id 1 moves BWT from position 2 up to 1 and keeps it checked there, so id 2 on the
        // still-open mode moves it back down.
        act(2, 1);
        assertEquals(Arrays.asList("SBC", "BWT", "MLO"), codes());
        assertEquals(1, builder.stationList.getCheckedItemPosition());
        builder.actionMode.getMenu().performIdentifierAction(2, 0);
        assertEquals(Arrays.asList("SBC", "MLO", "BWT"), codes());
        // The subtitle counts the stations in the list.
        assertEquals("3 stations", ((TextView) builder.getSupportActionBar().getCustomView()
                .findViewById(R.id.txtSubtitle)).getText().toString());
    }

    @Test
    public void marksAStationAsStartOrDestination() {
        openNew("SBC", "KJM", "MLO", "BWT", "KPN");
        // Marking KJM at position 1 as start asks first; confirming drops SBC, the station before
        // it.
        act(1, 5);
        host.click(AppHost.dialog(builder, com.velvanex.triplens.dialog.RemoveStationsDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("KJM", "MLO", "BWT", "KPN"), codes());

        // Without the confirmation, marking acts at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.confirm_mark_station), false).commit();
        // Marking BWT, now at position 2, as destination drops KPN after it, with no dialog
        // because the preference is off.
        act(2, 6);
        assertEquals(Arrays.asList("KJM", "MLO", "BWT"), codes());
    }

    @Test
    public void autoOrderPutsTheStationsInRouteOrder() {
        openNew("MLO", "SBC", "KJM", "BWT");
        // Auto order turns MLO, SBC, KJM, BWT into SBC, KJM, MLO, BWT; position 0 is checked only
        // to reach the action.
        act(0, 4);
        assertEquals(Arrays.asList("SBC", "KJM", "MLO", "BWT"), codes());
        assertTrue(ShadowToast.showedToast("Stations Ordered"));
    }

    @Test
    public void savesANewTripUnderItsName() {
        openNew("SBC", "KJM", "MLO");
        // Menu.FIRST + 2 saves, first asking for a name in TripNameDialog.
        shadowOf(builder).clickMenuItem(android.view.Menu.FIRST + 2);
        host.settle();
        DialogFragment name = AppHost.dialog(builder, TripNameDialog.class);
        String proposed = ((TextView) name.getDialog().findViewById(R.id.txtTripName)).getText().toString();
        // The proposed name starts with the first and last codes, 'SBC - MLO', then a capitalised
        // three-letter word and a number; the regex accepts any such word and number.
        assertTrue(proposed, proposed.matches("SBC - MLO [A-Z][a-z]{2} [0-9]+"));
        host.click(name, DialogInterface.BUTTON_POSITIVE);

        assertTrue(builder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(builder).getResultCode());
        // Reads the saved row back through the content provider: the first row must carry the
        // proposed name, and loading it by id must give three stops.
        android.database.Cursor trips = app.getContentResolver().query(
                android.net.Uri.parse("content://com.velvanex.triplens.trips"), new String[] {"_id", "NAME"}, null, null, null);
        assertTrue(trips.moveToFirst());
        assertEquals(proposed, trips.getString(1));
        assertEquals(3, new TripStore(app).loadTripWithProgress(trips.getLong(0)).trip.stops.size());
        trips.close();
    }

    @Test
    public void discardingAChangedTripAsksFirst() {
        openNew("SBC", "KJM");
        // Back on a trip with stations does not finish; it shows DiscardTripDialog, and only its
        // positive button finishes.
        builder.onBackPressed();
        host.settle();
        DialogFragment discard = AppHost.dialog(builder, com.velvanex.triplens.dialog.DiscardTripDialog.class);
        assertNotNull(discard);
        assertFalse(builder.isFinishing());
        host.click(discard, DialogInterface.BUTTON_POSITIVE);
        assertTrue(builder.isFinishing());
    }

    @Test
    public void startsTrackingAndClosesOnceLoaded() {
        openNew("SBC", "KJM", "MLO");
        builder.setTripName("Evening run");
        // Menu.FIRST + 1 starts tracking: the trip is saved under the name set, loaded into the
        // tracking service unpaused, and the builder finishes.
        shadowOf(builder).clickMenuItem(android.view.Menu.FIRST + 1);
        host.settle();
        assertTrue(host.trackingService.isTripLoaded());
        assertFalse(host.trackingService.paused);
        assertTrue(builder.isFinishing());
        android.database.Cursor trips = app.getContentResolver().query(
                android.net.Uri.parse("content://com.velvanex.triplens.trips"), new String[] {"_id", "NAME"}, null, null, null);
        assertTrue(trips.moveToFirst());
        assertEquals("Evening run", trips.getString(1));
        trips.close();
    }

    @Test
    public void startingWhileAnotherTripIsTrackedAsksFirst() {
        // Another trip is saved, loaded into the service and resumed with start ids 100 and 101,
        // so the builder opens while it is tracked and sees it in trackingTrip.
        Trip other = new CachingTripStore(app).insertTrip(null, "Other", AppHost.stations("DBU", "YNK"), 1000);
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_LOAD_TRIP")
                .putExtra("TRIP_ID", other.id), 0, 100);
        host.trackingService.onStartCommand(new Intent(app, TrackingService.class).setAction("ACTION_RESUME_TRACKING"), 0, 101);
        openNew("SBC", "KJM");
        assertNotNull(builder.trackingTrip);

        shadowOf(builder).clickMenuItem(android.view.Menu.FIRST + 1);
        host.settle();
        DialogFragment another = AppHost.dialog(builder, AnotherTripBeingTrackedDialog.class);
        assertFalse(builder.isFinishing());
        host.click(another, DialogInterface.BUTTON_POSITIVE);
        assertTrue(builder.isFinishing());
        // After confirming, the tracked trip holds two checkpoints, one per station of the trip.
        assertEquals(2, host.trackingService.tripSummary.rawTrip().checkpoints.size());
    }

    @Test
    public void keepsItsStationsAndCheckedStationWhenRecreated() {
        org.robolectric.android.controller.ActivityController<TripBuilderActivity> controller = Robolectric.buildActivity(
                TripBuilderActivity.class, new Intent(app, TripBuilderActivity.class).setAction(TripBuilderAction.ACTION_NEW_TRIP.name())).setup();
        builder = controller.get();
        stationsReturned(1, "SBC", "KJM");
        // Checks KJM; after recreation the stops and the checked position come back along with the
        // action mode, so id 1 moves KJM up to the front.
        builder.stationList.performItemClick(null, 1, 1);

        builder = controller.recreate().get();
        host.settle();
        assertEquals(Arrays.asList("SBC", "KJM"), codes());
        assertEquals(1, builder.stationList.getCheckedItemPosition());
        builder.actionMode.getMenu().performIdentifierAction(1, 0);
        assertEquals(Arrays.asList("KJM", "SBC"), codes());
    }

    @Test
    public void stationSearchKeepsItsCheckedStationsWhenRecreated() {
        org.robolectric.android.controller.ActivityController<StationSearchActivity> controller = Robolectric.buildActivity(
                StationSearchActivity.class, new Intent(app, StationSearchActivity.class)).setup();
        host.settle();
        ListView list = controller.get().listView;
        // Checks the row at position 3; recreation must keep exactly that one check, and FIRST + 1
        // then returns one station.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getAdapter().getItemId(3));

        StationSearchActivity search = controller.recreate().get();
        host.settle();
        assertTrue(search.listView.isItemChecked(3));
        assertEquals(1, search.listView.getCheckedItemCount());
        shadowOf(search).clickMenuItem(android.view.Menu.FIRST + 1);
        assertEquals(1, ((List<?>) shadowOf(search).getResultIntent().getSerializableExtra("STATIONS")).size());
    }

    @Test
    public void stationSearchFindsChecksAndReturnsStations() {
        StationSearchActivity search = Robolectric.buildActivity(StationSearchActivity.class,
                new Intent(app, StationSearchActivity.class).putExtra("STATIONS",
                        new ArrayList<>(AppHost.stations("SBC")))).setup().get();
        host.settle();
        ListView list = search.listView;
        // The adapter holds one row more than there are stations, hence the minus one: 13 stations
        // here.
        assertEquals(13, list.getAdapter().getCount() - 1);

        search.searchView.setQuery("ur", false);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        host.settle();
        // Bengaluru City, Dharmapuri, Doddaballapur, Hosur, Krishnarajapuram, Malur, Mysuru Junction.
        assertEquals(7, list.getAdapter().getCount() - 1);
        // SBC arrived in the STATIONS extra and stays checked under the query; its row is position
        // 1, because the station rows come after the extra row.
        assertTrue(list.isItemChecked(1));
        assertFalse(list.isItemChecked(6));

        // Malur is checked, Bengaluru City unchecked.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, list.getAdapter().getItemId(6));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        // FIRST + 1 returns the checked stations: only MLO, since SBC was unchecked.
        shadowOf(search).clickMenuItem(android.view.Menu.FIRST + 1);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Arrays.asList(AppHost.station("MLO")), result.getSerializableExtra("STATIONS"));

        search.searchView.setQuery("xyz", false);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        host.settle();
        // A query that matches no station shows the empty view.
        assertEquals(View.VISIBLE, search.emptyView.getVisibility());
    }
}
