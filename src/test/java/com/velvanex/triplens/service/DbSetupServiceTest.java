/*
 * Runs DbSetupService on the ACTION_SETUP_DB_IF_REQUIRED intent, records the integer statuses it
 * broadcasts locally, and then inspects the resulting tl.db with its own read-only connection.
 * listen registers the receiver before each test, and it appends every status to the shared list.
 * runSetup clears that list, handles the intent synchronously and idles the main looper so queued
 * broadcasts are delivered before it returns a copy. The tests cover a first run, a run after a
 * copy left the lock preference set, and an older version-3 database whose trips must survive the
 * setup.
 */
package com.velvanex.triplens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.velvanex.triplens.R;
import com.velvanex.triplens.database.TripStore;
import com.velvanex.triplens.transfer.SavedTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbSetupServiceTest {

    private Context context;
    /**
     * Filled by the receiver registered in listen and cleared by runSetup at the start of each
     * run.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void listen() {
        context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records 0 when the intent carries no status extra.
                statuses.add(intent.getIntExtra("DB_SETUP_STATUS", 0));
            }
        }, new IntentFilter("ACTION_DB_SETUP_STATUS_BROADCAST"));
    }

    /** Runs the service on its intent as the app starts it; returns the statuses it reported. */
    static List<Integer> runSetup(List<Integer> statuses) {
        // Cleared first, so the returned list holds only this run's statuses.
        statuses.clear();
        Robolectric.buildIntentService(DbSetupService.class, new Intent("ACTION_SETUP_DB_IF_REQUIRED"))
                .handleIntent();
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // list is copied.
        ShadowLooper.idleMainLooper();
        return new ArrayList<>(statuses);
    }

    private int count(String table) {
        // Opens a separate read-only connection for each count and closes it, so each count reads
        // what the service left on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("tl.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void firstRunCopiesTheBundledDatabaseThenFindsItInPlace() {
        // A first run reports 1 then 3. The copy ships 13 stations, 5 trains and no trips.
        assertEquals(Arrays.asList(1, 3), runSetup(statuses));
        assertEquals(13, count("v_station"));
        assertEquals(5, count("v_train"));
        assertEquals(0, count("trip"));

        // A second run over the same file reports only 4.
        assertEquals(Arrays.asList(4), runSetup(statuses));
    }

    @Test
    public void interruptedCopyIsRedone() {
        runSetup(statuses);
        File database = context.getDatabasePath("tl.db");
        // Replacing the file with an empty database and setting the lock preference leaves things
        // as a copy cut short would, and the next run must copy again.
        database.delete();
        SQLiteDatabase.openOrCreateDatabase(database, null).close();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.db_setup_lock_on), true).commit();

        assertEquals(Arrays.asList(1, 3), runSetup(statuses));
        assertEquals(13, count("v_station"));
        // The default passed is true, so this passes only if the service stored false, not if it
        // removed the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.db_setup_lock_on), true));
    }

    @Test
    public void upgradeFromVersion3KeepsTheSavedTrips() {
        File file = context.getDatabasePath("tl.db");
        // Creates the databases directory, which may not exist before any setup has run.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table trip(_id integer primary key, NAME text, STATIONFROM_ID integer,"
                + " STATIONTO_ID integer, MODIFYTIME integer, PROGRESSTYPE text, PROGRESSTIME integer,"
                + " DISTANCETRAVELLED real, ROUTELENGTH real)");
        old.execSQL("create table tripelement(_id integer primary key, TRIP_ID integer, STOPNUMBER integer,"
                + " STATION_ID integer, STATIONSTATE text, STATIONCROSSINGTIME integer, STATIONDISTANCE real,"
                + " STATIONDISTANCEACCURACY real)");
        // Old-schema trip 7 runs from station id 4 to 6. Its row holds progress type, start time
        // 2000, distance travelled and route length.
        old.execSQL("insert into trip values (7, 'To Malur', 4, 6, 1000, 'STANDARD', 2000, 12000, 40000)");
        // Three stop rows with states and crossing times; the second stop's 1700 is checked after
        // the upgrade.
        old.execSQL("insert into tripelement values (1, 7, 1, 4, 'CROSSED', 1500, 0, null),"
                + " (2, 7, 2, 5, 'CROSSED', 1700, 1000, 50), (3, 7, 3, 6, 'NEXT', null, 28000, 50)");
        // Marks the file as the version-3 schema the setup must carry trips over from.
        old.setVersion(3);
        old.close();

        assertEquals(Arrays.asList(1, 3), runSetup(statuses));
        assertEquals(13, count("v_station"));

        // Loaded through a plain TripStore. Station id 4 resolves to Bengaluru City from the
        // copied stations, and PROGRESSTIME 2000 becomes the progress start time.
        SavedTrip saved = new TripStore(context).loadTripWithProgress(7);
        assertEquals("To Malur", saved.trip.name);
        assertEquals(3, saved.trip.stops.size());
        assertEquals("Bengaluru City", saved.trip.stops.get(0).name);
        assertEquals(Long.valueOf(2000), saved.progress.startTime);
        assertEquals(12000f, saved.progress.distanceTravelled, 0);
        assertEquals(Long.valueOf(1700), saved.progress.checkpoints.get(1).crossedTime);
    }
}
