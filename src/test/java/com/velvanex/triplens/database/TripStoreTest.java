/*
 * Exercises the trip store against the bundled database that AppHost.setUpDatabase prepares before
 * each test. Trips are inserted, replaced, renamed and deleted through CachingTripStore, and
 * progress built by PaceTracker is saved, reloaded and reset. Train routes and station-to-station
 * train lookups are read, and the stations, trains and trips content providers are queried
 * directly through a ContentResolver. setUp must prepare the database before constructing the
 * store, and every test gets a new store over the same application context. The helpers flatten
 * place lists and cursor columns into ordered string lists, so assertions compare codes and names
 * in sequence.
 */
package com.velvanex.triplens.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velvanex.model.CheckpointState;
import com.velvanex.model.Point;
import com.velvanex.timing.PaceTracker;
import com.velvanex.trip.Trip;
import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.transfer.SavedTrip;
import com.velvanex.triplens.transfer.TripInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The trip store and the content providers on the database the app copies on its first run. */
@RunWith(RobolectricTestRunner.class)
public class TripStoreTest {

    /**
     * Robolectric's application context, also the source of the ContentResolver used to query the
     * providers without going through the store.
     */
    private Context context;
    /**
     * A new instance for each test, built only after the database has been prepared.
     */
    private CachingTripStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs first because both the store and the providers read from the database it sets up.
        AppHost.setUpDatabase();
        store = new CachingTripStore(context);
    }

    /**
     * Resolves each code to a Place through AppHost and keeps the given order, which the store
     * keeps as the stop order of the trip.
     */
    private List<Place> stations(String... codes) {
        List<Place> places = new ArrayList<>();
        for (String code : codes) {
            places.add(AppHost.station(code));
        }
        return places;
    }

    /**
     * Reads one column from every remaining row, in cursor order, and then closes the cursor, so
     * each call needs a fresh query that is not used again afterwards.
     */
    private List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void savesEditsRenamesAndDeletesATrip() {
        // The returned trip carries the id used for every later lookup, and the 1000 passed last
        // comes back as modifyTime on load.
        com.velvanex.triplens.transfer.Trip saved = store.insertTrip(null, "Work", stations("SBC", "KJM", "MLO"), 1000);
        SavedTrip loaded = store.loadTripWithProgress(saved.id);
        assertEquals("Work", loaded.trip.name);
        assertEquals(1000, loaded.trip.modifyTime);
        assertEquals(Arrays.asList("SBC", "KJM", "MLO"), codes(loaded.trip.stops));
        assertNull(loaded.progress);

        // Swaps the last stop from MLO to HSRA under the same id. The reload then confirms that
        // the stored stops changed, not only the returned object.
        com.velvanex.triplens.transfer.Trip edited = store.replaceTrip(saved.id, "Work", stations("SBC", "KJM", "HSRA"));
        assertEquals(saved.id, edited.id);
        assertEquals(Arrays.asList("SBC", "KJM", "HSRA"), codes(store.loadTripWithProgress(saved.id).trip.stops));

        // Both the returned trip and a fresh load must carry the new name, which shows the rename
        // was persisted.
        assertEquals("Office", store.renameTrip(saved.id, "Office").name);
        assertEquals("Office", store.loadTripWithProgress(saved.id).trip.name);

        store.deleteTrip(saved.id);
        // Checked through the trips provider rather than the store. Zero rows are expected because
        // this was the only trip the test inserted.
        Cursor trips = context.getContentResolver().query(Uri.parse("content://com.velvanex.triplens.trips"),
                new String[] {"_id"}, null, null, null);
        assertEquals(0, trips.getCount());
        trips.close();
    }

    @Test
    public void progressIsSavedLoadedAndReset() throws Exception {
        List<Place> stops = stations("SBC", "KJM", "MLO");
        com.velvanex.triplens.transfer.Trip saved = store.insertTrip(null, "Work", stops, 1000);
        // A RAW trip holds no progress and is not saved.
        store.saveTripProgress(saved.id, PaceTracker.compute(stops));
        assertNull(store.loadTripWithProgress(saved.id).progress);

        // The first update puts the tracker on the first stop. The second, further on, yields
        // progress where checkpoint 0 is CROSSED and checkpoint 1 is NEXT, as the reload below
        // asserts.
        PaceTracker tracker = new PaceTracker(stops);
        tracker.update(new Point(stops.get(0).getLatitude(), stops.get(0).getLongitude()));
        Trip progress = tracker.update(new Point(12.985, 77.62));
        store.saveTripProgress(saved.id, progress);

        // Each field is compared with the in-memory progress, so a field lost on the save or load
        // path fails here.
        Trip loaded = store.loadTripWithProgress(saved.id).progress;
        assertNotNull(loaded);
        assertEquals(progress.mode, loaded.mode);
        assertEquals(progress.startTime, loaded.startTime);
        assertEquals(progress.distanceTravelled, loaded.distanceTravelled);
        assertEquals(CheckpointState.CROSSED, loaded.checkpoints.get(0).state);
        assertEquals(progress.checkpoints.get(0).crossedTime, loaded.checkpoints.get(0).crossedTime);
        assertEquals(CheckpointState.NEXT, loaded.checkpoints.get(1).state);

        // Refreshing drops the saved progress but keeps the trip and its stops in their order.
        store.refreshTrip(saved.id);
        SavedTrip reset = store.loadTripWithProgress(saved.id);
        assertNull(reset.progress);
        assertEquals(Arrays.asList("SBC", "KJM", "MLO"), codes(reset.trip.stops));
    }

    @Test
    public void trainRouteRunsInItsOwnDirection() {
        // Ids 10 and 11 come from the bundled data. MYS and KPN swap places at indexes 0 and 7
        // between them, so id 11 is read in reverse.
        TripInfo forward = store.loadTrain(10);
        assertEquals("Mysuru Kuppam Express", forward.name);
        assertEquals("16221", forward.number);
        assertEquals("MYS", ((Place) forward.stops.get(0)).code);
        assertEquals("KPN", ((Place) forward.stops.get(7)).code);

        TripInfo reversed = store.loadTrain(11);
        assertEquals("KPN", ((Place) reversed.stops.get(0)).code);
        assertEquals("MYS", ((Place) reversed.stops.get(7)).code);
    }

    @Test
    public void findsTheTrainsRunningFromOneStationToAnother() {
        // Bengaluru to Krishnarajapuram: the eastbound express and the MEMU, not the westbound
        // express stored on the same route and run backwards.
        assertEquals(Arrays.asList(10L, 14L), sorted(store.findTrainsBetween(AppHost.station("SBC"), AppHost.station("KJM"))));
        // Only the two-train result is sorted, because its order is not asserted. Single results
        // are compared as returned.
        assertEquals(Arrays.asList(11L), store.findTrainsBetween(AppHost.station("KJM"), AppHost.station("SBC")));
        assertEquals(Arrays.asList(13L), store.findTrainsBetween(AppHost.station("HSRA"), AppHost.station("YNK")));
        // No stored train runs from MYS to DBU, and the lookup returns an empty list rather than
        // null.
        assertTrue(store.findTrainsBetween(AppHost.station("MYS"), AppHost.station("DBU")).isEmpty());
    }

    @Test
    public void providersAnswerTheirViews() {
        ContentResolver resolver = context.getContentResolver();
        // Matches %pur% against both NAME and CODE and sorts by NAME, so the expected codes follow
        // that name order.
        List<String> stations = column(resolver.query(Uri.parse("content://com.velvanex.triplens.stations"),
                new String[] {"_id", "CODE", "NAME"}, "NAME like ? or CODE like ?", new String[] {"%pur%", "%pur%"},
                "NAME"), "CODE");
        assertEquals(Arrays.asList("DPJ", "DBU", "KJM"), stations);

        // Filters STATIONFROM on a substring and orders by NUMBER; only one train matches.
        List<String> trains = column(resolver.query(Uri.parse("content://com.velvanex.triplens.trains"),
                new String[] {"_id", "NUMBER", "NAME", "STATIONFROM", "STATIONTO"}, "STATIONFROM like ?",
                new String[] {"%Kuppam%"}, "NUMBER"), "NAME");
        assertEquals(Arrays.asList("Kuppam Mysuru Express"), trains);

        // The trips view's STATIONTO column holds the name of the last stop, so a trip from KJM to
        // SBC lists Bengaluru City.
        store.insertTrip(null, "Home run", stations("KJM", "SBC"), 1000);
        List<String> trips = column(resolver.query(Uri.parse("content://com.velvanex.triplens.trips"),
                new String[] {"_id", "NAME", "STATIONFROM", "STATIONTO"}, null, null, null), "STATIONTO");
        assertEquals(Arrays.asList("Bengaluru City"), trips);
    }

    private static List<String> codes(List<Place> places) {
        List<String> codes = new ArrayList<>();
        for (Place place : places) {
            codes.add(place.code);
        }
        return codes;
    }

    /**
     * Sorts a copy, leaving the store's list untouched, so the comparison ignores the order the
     * store returned.
     */
    private static List<Long> sorted(List<Long> ids) {
        List<Long> copy = new ArrayList<>(ids);
        java.util.Collections.sort(copy);
        return copy;
    }
}
