/*
 * Stores user trips in SQLite and reads timetable data for them. Each trip is a header row in
 * "trip" plus one "tripelement" row per stop, numbered by STOPNUMBER, which also carries that
 * stop's checkpoint progress. Stop details are read back through the v_tripelement view, and
 * trains and routes through v_train and v_routeelement. Each method that touches the database
 * opens it through a new TripDatabaseHelper and closes it before returning. Every method is
 * synchronized on the instance, so calls on one TripStore never interleave, and replaceTrip and
 * refreshTrip rebuild a trip with deleteTrip followed by insertTrip under the same id.
 */
package com.velvanex.triplens.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvanex.model.CheckpointState;
import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.TripMode;
import com.velvanex.triplens.database2.CursorUtils;
import com.velvanex.triplens.database2.TripDatabaseHelper;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.transfer.SavedTrip;
import com.velvanex.triplens.transfer.Trip;
import com.velvanex.triplens.transfer.TripInfo;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripStore {

    public final String tag = this.getClass().getSimpleName();
    /**
     * Used only to build a TripDatabaseHelper for each call.
     */
    private Context context;

    public TripStore(Context context) {
        this.context = context;
    }

    /**
     * Sets the name, stamps MODIFYTIME with the current time, then calls loadTrip so the returned
     * Trip also carries the stops read from v_tripelement. A trip row with this id must exist,
     * because loadTrip reads its first row without checking moveToFirst's result.
     */
    public final synchronized Trip renameTrip(long id, String name) {
        SQLiteDatabase db = new TripDatabaseHelper(context).getWritableDatabase();

        ContentValues ctValues = new ContentValues();
        ctValues.put("NAME", name);
        ctValues.put("MODIFYTIME", System.currentTimeMillis());

        db.update("trip", ctValues, "_id = ?", new String[] {Long.toString(id)});
        db.close();

        return loadTrip(id);
    }

    /**
     * Saves trip-level progress and then each checkpoint's state in one transaction, so a reader
     * never sees the header updated without its stops. Rows are matched by trip id and the stop's
     * station index, so a station listed twice in one trip gets the same values on both rows.
     */
    public final synchronized void saveProgress(long id, com.velvanex.trip.Trip tripInstance) {
        SQLiteDatabase db = new TripDatabaseHelper(context).getWritableDatabase();
        ContentValues ctValues = new ContentValues();
        ctValues.put("PROGRESSTYPE", tripInstance.mode.name());
        ctValues.put("PROGRESSTIME", tripInstance.startTime);
        ctValues.put("DISTANCETRAVELLED", tripInstance.distanceTravelled);
        ctValues.put("ROUTELENGTH", tripInstance.totalDistance);

        db.beginTransaction();
        db.update("trip", ctValues, "_id = ?",
                new String[] {Long.toString(id)});
        for (Checkpoint checkpoint : tripInstance.checkpoints) {
            // The same ContentValues is reused, and clearing it keeps the trip columns out of the
            // tripelement update.
            ctValues.clear();
            ctValues.put("STATIONSTATE", checkpoint.state.name());
            ctValues.put("STATIONREACHINGTIME",
                    checkpoint.reachedTime);
            ctValues.put("STATIONCROSSINGTIME",
                    checkpoint.crossedTime);
            ctValues.put("STATIONDISTANCE", checkpoint.distanceAlongRoute);
            ctValues.put("STATIONDISTANCEACCURACY",
                    checkpoint.distanceAccuracy);
            db.update("tripelement", ctValues,
                    "TRIP_ID = ? AND STATION_ID = ?",
                    new String[]{Long.toString(id), Integer.toString(checkpoint.stop.index)});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Runs as two separate database sessions, one for the delete and one for the insert. The stops
     * are renumbered from 1 and MODIFYTIME becomes the current time.
     */
    public synchronized Trip replaceTrip(long id, String name, List<Place> stops) {
        deleteTrip(id);
        return insertTrip(id, name, stops, System.currentTimeMillis());
    }

    /**
     * Reads the header row, then the stops ordered by STOPNUMBER. Note that Place takes the state
     * before the coordinates.
     */
    private synchronized Trip loadTrip(long id) {

        SQLiteDatabase db = new TripDatabaseHelper(context).getReadableDatabase();
        Cursor tripCursor = db.query("trip", new String[] {
                "_id", "NAME", "MODIFYTIME"}, "_id = ?",
                new String[] {Long.toString(id)}, null, null, null);

        tripCursor.moveToFirst();
        String name = CursorUtils.readString(tripCursor, "NAME");
        long modifyTime = CursorUtils.readLong(tripCursor, "MODIFYTIME");
        tripCursor.close();

        Cursor cursor = db.query("v_tripelement", new String[] {
                "STATION_ID", "STATION_CODE", "STATION_NAME",
                "STATION_LATITUDE", "STATION_LONGITUDE",
                "STATION_STATE" }, "TRIP_ID = ?",
                new String[] {Long.toString(id)}, null, null, "STOPNUMBER");
        List<Place> stops = new ArrayList<>();
        while (cursor.moveToNext()) {

            int stationId = CursorUtils.readInteger(cursor, "STATION_ID");
            String stationCode = CursorUtils.readString(cursor, "STATION_CODE");
            String stationName = CursorUtils.readString(cursor, "STATION_NAME");
            double latitude = CursorUtils.readDouble(cursor, "STATION_LATITUDE");
            double longitude = CursorUtils.readDouble(cursor, "STATION_LONGITUDE");
            String state = CursorUtils.readString(cursor, "STATION_STATE");
            Place stop = new Place(stationId, stationCode, stationName, state,
                    latitude, longitude);

            stops.add(stop);
        }
        cursor.close();
        db.close();

        return new Trip(id, name, stops, modifyTime);
    }

    /**
     * Like loadTrip, but also rebuilds the saved progress. Progress columns that were never
     * written can read as null, and when PROGRESSTYPE is absent the result carries no progress
     * object at all.
     */
    public final synchronized SavedTrip loadTripWithProgress(long id) {

        SQLiteDatabase db = new TripDatabaseHelper(context).getReadableDatabase();
        Cursor tripCursor = db.query("trip", new String[] {
                        "_id", "NAME", "MODIFYTIME",
                        "PROGRESSTYPE", "PROGRESSTIME",
                        "DISTANCETRAVELLED", "ROUTELENGTH" },
                "_id = ?",
                new String[] {Long.toString(id)}, null, null, null);

        tripCursor.moveToFirst();
        String name = CursorUtils.readString(tripCursor, "NAME");
        long modifyTime = CursorUtils.readLong(tripCursor, "MODIFYTIME");
        String ptypeName = CursorUtils.readString(tripCursor, "PROGRESSTYPE");
        // Enum valueOf throws IllegalArgumentException when the stored text matches no TripMode
        // constant, for example after a constant is renamed.
        TripMode progressType = ptypeName != null ? TripMode.valueOf(ptypeName) : null;
        Long progressTime = CursorUtils.readLong(tripCursor, "PROGRESSTIME");
        Float distanceTravelled = CursorUtils.readFloat(tripCursor, "DISTANCETRAVELLED");
        Float routeLength = CursorUtils.readFloat(tripCursor, "ROUTELENGTH");
        tripCursor.close();

        Cursor cursor = db.query("v_tripelement", new String[] {
                "STATION_ID", "STATION_CODE", "STATION_NAME",
                "STATION_LATITUDE", "STATION_LONGITUDE",
                "STATION_STATE", "STATIONSTATE",
                "STATIONREACHINGTIME",
                "STATIONCROSSINGTIME",
                "STATIONDISTANCE", "STATIONDISTANCEACCURACY"
        }, "TRIP_ID = ?",
                new String[] {Long.toString(id)}, null, null, "STOPNUMBER");
        List<Place> stops = new ArrayList<>();
        // Built before the stop loop so each stop row can add its checkpoint while it is being
        // read. It is dropped at the end if progressType is null.
        com.velvanex.trip.Trip progress = new com.velvanex.trip.Trip(progressType, progressTime);
        progress.distanceTravelled = distanceTravelled;
        progress.totalDistance = routeLength;
        while (cursor.moveToNext()) {

            int stationId = cursor.getInt(cursor.getColumnIndex("STATION_ID"));
            String stationCode = CursorUtils.readString(cursor, "STATION_CODE");
            String stationName = CursorUtils.readString(cursor, "STATION_NAME");
            double latitude = CursorUtils.readDouble(cursor, "STATION_LATITUDE");
            double longitude = CursorUtils.readDouble(cursor, "STATION_LONGITUDE");
            String state = CursorUtils.readString(cursor, "STATION_STATE");
            Place stop = new Place(stationId, stationCode, stationName, state,
                    latitude, longitude);

            stops.add(stop);

            String checkpointStateName = CursorUtils.readString(cursor, "STATIONSTATE");
            CheckpointState checkpointState = checkpointStateName != null ?
                    CheckpointState.valueOf(checkpointStateName) : null;

            Long reachedTime = CursorUtils.readLong(cursor, "STATIONREACHINGTIME");
            Long crossedTime = CursorUtils.readLong(cursor, "STATIONCROSSINGTIME");
            Float distanceAlongRoute = CursorUtils.readFloat(cursor,
                    "STATIONDISTANCE");
            Float distanceAccuracy = CursorUtils.readFloat(cursor,
                    "STATIONDISTANCEACCURACY");

            // A checkpoint is added only for rows with a stored state that is one of the seven
            // listed. A state not listed here, or a null one, still yields a Place in stops but no
            // checkpoint.
            if (checkpointState != null) {
                switch (checkpointState) {
                    case CROSSED:
                    case NEARBY:
                    case UPCOMING:
                    case NEXT:
                    case APPROACHING:
                    case REACHED:
                    case POTENTIALLY_REACHED:
                        progress.addCheckpoint(stop, checkpointState, reachedTime,
                                crossedTime,
                                distanceAlongRoute, distanceAccuracy);
                }
            }
        }
        cursor.close();
        db.close();

        Trip trip = new Trip(id, name, stops, modifyTime);

        return progressType == null ? new SavedTrip(trip, null) :
                new SavedTrip(trip, progress);
    }

    /**
     * A null id lets SQLite assign the row id; replaceTrip and refreshTrip pass an existing id to
     * keep it. An empty stops list throws at stops.get(0) before anything is written.
     */
    public synchronized Trip insertTrip(Long id, String name, List<Place> stops,
                              long modifyTime) {
        SQLiteDatabase db = new TripDatabaseHelper(context).getWritableDatabase();
        ContentValues ctValues = new ContentValues();
        if (id != null) ctValues.put("_id", id);
        ctValues.put("NAME", name);
        ctValues.put("STATIONFROM_ID", stops.get(0).index);
        ctValues.put("STATIONTO_ID", stops.get(stops.size() - 1).index);
        ctValues.put("MODIFYTIME", modifyTime);

        // The header is inserted before the transaction starts, so only the stop rows below are
        // grouped together. The returned row id links every stop row to this trip.
        long trip_id = db.insert("trip", null, ctValues);

        db.beginTransaction();

        for(int i = 0; i < stops.size(); i++) {
            ctValues.clear();
            // STOPNUMBER is 1-based and follows list order, so stops [A, B, C] get 1, 2, 3, the
            // order the loaders sort by.
            ctValues.put("STOPNUMBER", i+1);
            ctValues.put("TRIP_ID", trip_id);
            ctValues.put("STATION_ID", stops.get(i).index);
            db.insert("tripelement", null, ctValues);

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        // The stops are copied into a new list, so later changes to the caller's list do not
        // affect the returned Trip.
        return new Trip(trip_id, name, new ArrayList<>(stops), modifyTime);
    }

    /**
     * Re-creates the trip with its id, name, stops and original modifyTime. insertTrip writes only
     * STOPNUMBER, TRIP_ID and STATION_ID for each stop, so saved progress and checkpoints are
     * lost, and gaps in numbering close up: stops numbered 1, 3, 7 become 1, 2, 3.
     */
    public final synchronized void refreshTrip(long id) {
        SavedTrip savedTrip = loadTripWithProgress(id);
        Trip trip = savedTrip.trip;
        deleteTrip(id);
        insertTrip(id, trip.name, trip.stops,
                trip.modifyTime);
    }

    /**
     * The two deletes run outside a transaction. An unknown id simply matches no rows.
     */
    public final synchronized void deleteTrip(long id) {
        SQLiteDatabase db = new TripDatabaseHelper(context).getWritableDatabase();
        db.delete("trip", "_id = ?", new String[] {Long.toString(id)});
        db.delete("tripelement", "TRIP_ID = ? ",
                new String[]{Long.toString(id)});
        db.close();
    }

    /**
     * The id here is a train id from v_train, not a trip id.
     */
    public final synchronized TripInfo loadTrain(long id) {
        // Load the general train info
        SQLiteDatabase db = new TripDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("v_train", new String[] {
                "NAME", "NUMBER", "ROUTE_ID",
                "REVERSEROUTE" }, "_id = ?", new String[] {
                Long.toString(id) }, null, null, null);

        // A train row with this id must exist, because moveToFirst's result is not checked.
        cursor.moveToFirst();
        String trainName = CursorUtils.readString(cursor, "NAME");
        String trainNumber = CursorUtils.readString(cursor, "NUMBER");
        long routeId = CursorUtils.readLong(cursor, "ROUTE_ID");
        boolean reverseRoute = CursorUtils.readInteger(cursor,
                "REVERSEROUTE") > 0;
        cursor.close();

        Cursor stopCursor = db.query("v_routeelement", new String[] {
                "STATION_ID", "STATION_CODE", "STATION_NAME",
                "STATION_LATITUDE", "STATION_LONGITUDE",
                "STATION_STATE" }, "ROUTE_ID = ?",
                new String[] {Long.toString(routeId)}, null, null,
                "STOPNUMBER");

        List<Place> stops = new ArrayList<>();
        while (stopCursor.moveToNext()) {

            int stationId = CursorUtils.readInteger(stopCursor, "STATION_ID");
            String stationCode = CursorUtils.readString(stopCursor, "STATION_CODE");
            String stationName = CursorUtils.readString(stopCursor, "STATION_NAME");
            double latitude = CursorUtils.readDouble(stopCursor, "STATION_LATITUDE");
            double longitude = CursorUtils.readDouble(stopCursor, "STATION_LONGITUDE");
            String stationState = CursorUtils.readString(stopCursor, "STATION_STATE");
            Place stop = new Place(stationId, stationCode, stationName, stationState,
                    latitude, longitude);

            stops.add(stop);
        }
        stopCursor.close();
        db.close();

        // Routes are stored in one direction only. With REVERSEROUTE set, a route stored as X, Y,
        // Z is returned as Z, Y, X.
        if (reverseRoute) Collections.reverse(stops);

        return new TripInfo(id, trainName, trainNumber, stops);
    }

    /**
     * Returns the ids of trains that call at firstStation and later at lastStation. Example: route
     * 5 stores P as stop 1 and R as stop 3. Asking P to R puts route 5 in the first list, so a
     * train on it with REVERSEROUTE = 0 matches. Asking R to P puts it in the second list, so only
     * its reversed trains match.
     */
    public final synchronized List<Long> findTrainsBetween(Place firstStation, Place lastStation) {
        SQLiteDatabase db = new TripDatabaseHelper(context).getReadableDatabase();

        // Routes that stop at the first station and at the last station further along
        String query = "select a.ROUTE_ID from routeelement a where a.STATION_ID = ?"
                + " and exists (select 1 from routeelement b"
                + " where b.ROUTE_ID = a.ROUTE_ID and b.STATION_ID = ? and b.STOPNUMBER > a.STOPNUMBER);";

        Cursor cursor = db.rawQuery(query, new String[] {Integer.toString(firstStation.index),
                Integer.toString(lastStation.index)});

        List<String> routeIds = new ArrayList<>();
        while(cursor.moveToNext()) {
            // Route ids are kept as strings because they are used directly as bind arguments
            // below.
            routeIds.add(CursorUtils.readString(cursor, "ROUTE_ID"));
        }
        cursor.close();

        // Routes stored from the last station to the first, which reversed trains run backwards
        cursor = db.rawQuery(query, new String[] {Integer.toString(lastStation.index),
                Integer.toString(firstStation.index)});
        List<String> reversedRouteIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            reversedRouteIds.add(CursorUtils.readString(cursor, "ROUTE_ID"));
        }
        cursor.close();

        // Trains running their route forwards on the first list, and backwards (REVERSEROUTE > 0,
        // as loadTrain reads it) on the second. routeIds then reversedRouteIds supply the bind
        // arguments, one per placeholder, in the same order.
        String placeholders = StringUtils.repeat("?", ",", routeIds.size());
        String reversedPlaceholders = StringUtils.repeat("?", ",", reversedRouteIds.size());
        // The forward ids must come first to line up with the first group of placeholders.
        routeIds.addAll(reversedRouteIds);
        cursor = db.query("v_train", new String[] {"_id"},
                "(ROUTE_ID in (" + placeholders + ") and REVERSEROUTE = 0) or (ROUTE_ID in ("
                        + reversedPlaceholders + ") and REVERSEROUTE > 0)",
                routeIds.toArray(new String[routeIds.size()]), null, null, null);

        List<Long> trainIds = new ArrayList<Long>();
        while(cursor.moveToNext()) {
            trainIds.add(CursorUtils.readLong(cursor, "_id"));
        }
        cursor.close();

        db.close();
        return trainIds;
    }
}
