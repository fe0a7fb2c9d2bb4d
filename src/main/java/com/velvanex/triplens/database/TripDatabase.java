/*
 * Moves stored trips from an older database layout into the version 4 layout. loadTrips collects
 * every trip id, and loadTrip reads each trip with the columns and model classes that match
 * db.getVersion(). upgradeTrips then converts each trip step by step through the model classes
 * until it reaches BaseRoute and BaseStation. writeTrip inserts the result into the database
 * opened through TripDatabaseHelper. loadTrips supplies the list that upgradeTrips expects,
 * because the casts in upgradeTrips rely on the classes that loadTrip chose for each version.
 */
package com.velvanex.triplens.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvanex.triplens.data.model.Trip;
import com.velvanex.triplens.model.base.BaseRoute;
import com.velvanex.triplens.model.base.BaseStation;
import com.velvanex.triplens.model.base.Station;
import com.velvanex.triplens.model.impl.RouteEntity;
import com.velvanex.triplens.model.impl.RouteSummary;
import com.velvanex.triplens.model.impl.RouteWithFlag;
import com.velvanex.triplens.model.impl.StationDetail;
import com.velvanex.triplens.model.impl.StationEntity;
import com.velvanex.triplens.model.impl.StationSummary;
import com.velvanex.triplens.database2.CursorUtils;
import com.velvanex.triplens.database2.TripDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public final class TripDatabase
{
	/**
	 * Used only by writeTrip, which opens a new writable database from it for every trip it
	 * writes.
	 */
	private Context context;

	public TripDatabase(Context context)
	{
		this.context = context;
	}

	// Reads one trip with its elements in the layout of the database's schema version
	private static Trip loadTrip(SQLiteDatabase db, long id)
	{
		Trip trip;
		// The version decides which columns exist and which classes are built. Version 1, for
		// example, has a CACHED column on trip and a boolean STATIONDISTANCEAPPROX where later
		// versions have a float STATIONDISTANCEACCURACY.
		int version = db.getVersion();
		switch (version)
		{
		// Any version other than 1, 2 or 3 gives a null trip and runs no query.
		default:
			trip = null;
			break;

		case 3:
		{
			// Looks up a single row by its primary key. The reads that follow assume moveToFirst
			// found that row.
			Cursor routes = db.query("trip",
					new String[]{"_id", "NAME", "STATIONFROM_ID", "STATIONTO_ID", "MODIFYTIME", "PROGRESSTYPE",
					"PROGRESSTIME", "DISTANCETRAVELLED", "ROUTELENGTH"}, "_id = ?",
					new String[]{Long.toString(id)}, null, null, null);
			routes.moveToFirst();
			RouteSummary route = new RouteSummary();
			route.id = id;
			route.name = CursorUtils.readString(routes, "NAME");
			route.stationFromId = CursorUtils.readLong(routes, "STATIONFROM_ID");
			route.stationToId = CursorUtils.readLong(routes, "STATIONTO_ID");
			route.modifyTime = CursorUtils.readLong(routes, "MODIFYTIME");
			route.progressType = CursorUtils.readString(routes, "PROGRESSTYPE");
			route.progressTime = CursorUtils.readLong(routes, "PROGRESSTIME");
			route.distanceTravelled = CursorUtils.readFloat(routes, "DISTANCETRAVELLED");
			route.routeLength = CursorUtils.readFloat(routes, "ROUTELENGTH");
			routes.close();
			// Sorting by STOPNUMBER puts the stops list in stop order, and writeTrip later writes
			// them in that same order.
			Cursor stoppages = db.query("tripelement",
					new String[]{"_id", "STOPNUMBER", "TRIP_ID", "STATION_ID", "STATIONSTATE",
					"STATIONCROSSINGTIME", "STATIONDISTANCE", "STATIONDISTANCEACCURACY"}, "TRIP_ID = ?",
					new String[]{Long.toString(id)}, null, null, "STOPNUMBER");
			List stops = new ArrayList();
			while (stoppages.moveToNext())
			{
				StationSummary stoppage = new StationSummary();
				stoppage.id = CursorUtils.readLong(stoppages, "_id");
				stoppage.stopNumber = CursorUtils.readInteger(stoppages, "STOPNUMBER");
				stoppage.tripId = CursorUtils.readLong(stoppages, "TRIP_ID");
				stoppage.stationId = CursorUtils.readLong(stoppages, "STATION_ID");
				stoppage.stationState = CursorUtils.readString(stoppages, "STATIONSTATE");
				stoppage.stationCrossingTime = CursorUtils.readLong(stoppages, "STATIONCROSSINGTIME");
				stoppage.stationDistance = CursorUtils.readFloat(stoppages, "STATIONDISTANCE");
				stoppage.stationDistanceAccuracy = CursorUtils.readFloat(stoppages, "STATIONDISTANCEACCURACY");
				stops.add(stoppage);
			}
			stoppages.close();
			// The trip is tagged with the database version so that upgradeTrips knows which casts
			// and which starting case apply.
			trip = new Trip(version, route, stops);
		}
		break;

		// Reads the same columns as version 3 but builds RouteEntity and StationDetail, which is
		// the input the version 2 step of upgradeTrips casts to.
		case 2:
		{
			Cursor routes = db.query("trip",
					new String[]{"_id", "NAME", "STATIONFROM_ID", "STATIONTO_ID", "MODIFYTIME", "PROGRESSTYPE",
					"PROGRESSTIME", "DISTANCETRAVELLED", "ROUTELENGTH"}, "_id = ?",
					new String[]{Long.toString(id)}, null, null, null);
			routes.moveToFirst();
			RouteEntity route = new RouteEntity();
			route.id = id;
			route.name = CursorUtils.readString(routes, "NAME");
			route.stationFromId = CursorUtils.readLong(routes, "STATIONFROM_ID");
			route.stationToId = CursorUtils.readLong(routes, "STATIONTO_ID");
			route.modifyTime = CursorUtils.readLong(routes, "MODIFYTIME");
			route.progressType = CursorUtils.readString(routes, "PROGRESSTYPE");
			route.progressTime = CursorUtils.readLong(routes, "PROGRESSTIME");
			route.distanceTravelled = CursorUtils.readFloat(routes, "DISTANCETRAVELLED");
			route.routeLength = CursorUtils.readFloat(routes, "ROUTELENGTH");
			routes.close();
			Cursor stoppages = db.query("tripelement",
					new String[]{"_id", "STOPNUMBER", "TRIP_ID", "STATION_ID", "STATIONSTATE",
					"STATIONCROSSINGTIME", "STATIONDISTANCE", "STATIONDISTANCEACCURACY"}, "TRIP_ID = ?",
					new String[]{Long.toString(id)}, null, null, "STOPNUMBER");
			List stops = new ArrayList();
			while (stoppages.moveToNext())
			{
				StationDetail stoppage = new StationDetail();
				stoppage.id = CursorUtils.readLong(stoppages, "_id");
				stoppage.stopNumber = CursorUtils.readInteger(stoppages, "STOPNUMBER");
				stoppage.tripId = CursorUtils.readLong(stoppages, "TRIP_ID");
				stoppage.stationId = CursorUtils.readLong(stoppages, "STATION_ID");
				stoppage.stationState = CursorUtils.readString(stoppages, "STATIONSTATE");
				stoppage.stationCrossingTime = CursorUtils.readLong(stoppages, "STATIONCROSSINGTIME");
				stoppage.stationDistance = CursorUtils.readFloat(stoppages, "STATIONDISTANCE");
				stoppage.stationDistanceAccuracy = CursorUtils.readFloat(stoppages, "STATIONDISTANCEACCURACY");
				stops.add(stoppage);
			}
			stoppages.close();
			trip = new Trip(version, route, stops);
		}
		break;

		// Only version 1 reads the CACHED trip column and the boolean approximation flag on stops.
		case 1:
		{
			Cursor routes = db.query("trip",
					new String[]{"_id", "NAME", "STATIONFROM_ID", "STATIONTO_ID", "MODIFYTIME", "PROGRESSTYPE",
					"PROGRESSTIME", "DISTANCETRAVELLED", "ROUTELENGTH", "CACHED"}, "_id = ?",
					new String[]{Long.toString(id)}, null, null, null);
			routes.moveToFirst();
			RouteWithFlag route = new RouteWithFlag();
			route.id = id;
			route.name = CursorUtils.readString(routes, "NAME");
			route.stationFromId = CursorUtils.readLong(routes, "STATIONFROM_ID");
			route.stationToId = CursorUtils.readLong(routes, "STATIONTO_ID");
			route.modifyTime = CursorUtils.readLong(routes, "MODIFYTIME");
			route.progressType = CursorUtils.readString(routes, "PROGRESSTYPE");
			route.progressTime = CursorUtils.readLong(routes, "PROGRESSTIME");
			route.distanceTravelled = CursorUtils.readFloat(routes, "DISTANCETRAVELLED");
			route.routeLength = CursorUtils.readFloat(routes, "ROUTELENGTH");
			// CACHED is kept only on RouteWithFlag. The version 1 step of upgradeTrips does not
			// copy it, so it is dropped during the upgrade.
			route.cached = CursorUtils.readBoolean(routes, "CACHED");
			routes.close();
			Cursor stoppages = db.query("tripelement",
					new String[]{"_id", "STOPNUMBER", "TRIP_ID", "STATION_ID", "STATIONSTATE",
					"STATIONCROSSINGTIME", "STATIONDISTANCE", "STATIONDISTANCEAPPROX"}, "TRIP_ID = ?",
					new String[]{Long.toString(id)}, null, null, "STOPNUMBER");
			List stops = new ArrayList();
			while (stoppages.moveToNext())
			{
				StationEntity station = new StationEntity();
				station.id = CursorUtils.readLong(stoppages, "_id");
				station.stopNumber = CursorUtils.readInteger(stoppages, "STOPNUMBER");
				station.tripId = CursorUtils.readLong(stoppages, "TRIP_ID");
				station.stationId = CursorUtils.readLong(stoppages, "STATION_ID");
				station.stationState = CursorUtils.readString(stoppages, "STATIONSTATE");
				station.stationCrossingTime = CursorUtils.readLong(stoppages, "STATIONCROSSINGTIME");
				station.stationDistance = CursorUtils.readFloat(stoppages, "STATIONDISTANCE");
				station.stationDistanceApprox = CursorUtils.readBoolean(stoppages, "STATIONDISTANCEAPPROX");
				stops.add(station);
			}
			stoppages.close();
			trip = new Trip(version, route, stops);
		}
		break;
		}
		return trip;
	}

	public static List loadTrips(SQLiteDatabase db)
	{
		// Every id is read and the cursor closed before any trip is loaded, so loadTrip's own
		// cursors never overlap with this one.
		Cursor cursor = db.query("trip", new String[]{"_id"}, null, null, null, null, null);
		List ids = new ArrayList();
		while (cursor.moveToNext())
		{
			ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		}
		cursor.close();
		List trips = new ArrayList();
		for (Long id : (List<Long>) ids)
		{
			trips.add(loadTrip(db, id));
		}
		return trips;
	}

	// Brings each trip step by step up to version 4 (the cases fall through) and stores it
	public final void upgradeTrips(List trips)
	{
		// The trip variable is replaced inside the switch. Each case builds the next version's
		// models and falls through to the next case, so a version 1 trip passes through all three
		// steps.
		for (Trip trip : (List<Trip>) trips)
		{
			switch (trip.version)
			{
			// A trip of any other version skips conversion and goes straight to writeTrip, whose
			// cast needs its route to already be a BaseRoute.
			default:
				break;

			case 1:
			{
				// The casts rely on loadTrip having built RouteWithFlag and StationEntity for
				// version 1.
				RouteWithFlag routeWithFlag = (RouteWithFlag) trip.route;
				RouteEntity routeEntity = new RouteEntity();
				routeEntity.id = routeWithFlag.id;
				routeEntity.name = routeWithFlag.name;
				routeEntity.stationFromId = routeWithFlag.stationFromId;
				routeEntity.stationToId = routeWithFlag.stationToId;
				routeEntity.modifyTime = routeWithFlag.modifyTime;
				routeEntity.progressType = routeWithFlag.progressType;
				routeEntity.progressTime = routeWithFlag.progressTime;
				routeEntity.distanceTravelled = routeWithFlag.distanceTravelled;
				routeEntity.routeLength = routeWithFlag.routeLength;
				List stops = new ArrayList();
				for (Station station : (List<Station>) trip.stops)
				{
					StationEntity stationEntity = (StationEntity) station;
					StationDetail stationDetail = new StationDetail();
					stationDetail.id = stationEntity.id;
					stationDetail.tripId = stationEntity.tripId;
					stationDetail.stopNumber = stationEntity.stopNumber;
					stationDetail.stationId = stationEntity.stationId;
					stationDetail.stationState = stationEntity.stationState;
					stationDetail.stationCrossingTime = stationEntity.stationCrossingTime;
					stationDetail.stationDistance = stationEntity.stationDistance;
					// stationDistanceApprox has no counterpart here and is dropped, and
					// stationDistanceAccuracy is left unset for stops that started at version 1.
					stops.add(stationDetail);
				}
				// Relabelling the trip as version 2 lets the fall-through into case 2 cast to the
				// version 2 classes.
				trip = new Trip(2, routeEntity, stops);
			}

			case 2:
			{
				RouteEntity routeEntity = (RouteEntity) trip.route;
				RouteSummary routeSummary = new RouteSummary();
				routeSummary.id = routeEntity.id;
				routeSummary.name = routeEntity.name;
				routeSummary.stationFromId = routeEntity.stationFromId;
				routeSummary.stationToId = routeEntity.stationToId;
				routeSummary.modifyTime = routeEntity.modifyTime;
				routeSummary.progressType = routeEntity.progressType;
				routeSummary.progressTime = routeEntity.progressTime;
				routeSummary.distanceTravelled = routeEntity.distanceTravelled;
				routeSummary.routeLength = routeEntity.routeLength;
				List stops = new ArrayList();
				for (Station station : (List<Station>) trip.stops)
				{
					StationDetail stationDetail = (StationDetail) station;
					StationSummary stationSummary = new StationSummary();
					stationSummary.id = stationDetail.id;
					stationSummary.tripId = stationDetail.tripId;
					stationSummary.stopNumber = stationDetail.stopNumber;
					stationSummary.stationId = stationDetail.stationId;
					stationSummary.stationState = stationDetail.stationState;
					stationSummary.stationCrossingTime = stationDetail.stationCrossingTime;
					// Distances become non-negative, so -120.5 becomes 120.5. The null check keeps
					// a missing distance null instead of unboxing it into Math.abs.
					stationSummary.stationDistance = stationDetail.stationDistance != null ? Math.abs(stationDetail.stationDistance) : null;
					stationSummary.stationDistanceAccuracy = stationDetail.stationDistanceAccuracy;
					stops.add(stationSummary);
				}
				// From this step on every stop is a StationSummary, which is what case 3 casts
				// each stop to.
				trip = new Trip(3, routeSummary, stops);
			}

			case 3:
			{
				RouteSummary routeSummary = (RouteSummary) trip.route;
				BaseRoute baseRoute = new BaseRoute();
				baseRoute.id = routeSummary.id;
				baseRoute.name = routeSummary.name;
				baseRoute.stationFromId = routeSummary.stationFromId;
				baseRoute.stationToId = routeSummary.stationToId;
				baseRoute.modifyTime = routeSummary.modifyTime;
				baseRoute.progressType = routeSummary.progressType;
				baseRoute.progressTime = routeSummary.progressTime;
				baseRoute.distanceTravelled = routeSummary.distanceTravelled;
				baseRoute.routeLength = routeSummary.routeLength;
				List stops = new ArrayList();
				for (Station station : (List<Station>) trip.stops)
				{
					StationSummary stationSummary = (StationSummary) station;
					BaseStation baseStation = new BaseStation();
					baseStation.id = stationSummary.id;
					baseStation.tripId = stationSummary.tripId;
					baseStation.stopNumber = stationSummary.stopNumber;
					baseStation.stationId = stationSummary.stationId;
					baseStation.stationState = stationSummary.stationState;
					baseStation.stationCrossingTime = stationSummary.stationCrossingTime;
					baseStation.stationDistance = stationSummary.stationDistance;
					baseStation.stationDistanceAccuracy = stationSummary.stationDistanceAccuracy;
					stops.add(baseStation);
				}
				// Each trip leaves the switch as version 4 with BaseRoute and BaseStation objects,
				// the types writeTrip casts to.
				trip = new Trip(4, baseRoute, stops);
			}

			}
			// Runs for every trip in the list, whatever version it started at, once the switch is
			// done.
			writeTrip((BaseRoute) trip.route, trip.stops);
		}

	}

	private void writeTrip(BaseRoute route, List stops)
	{
		// A new helper and connection are opened for each trip and closed at the end of this
		// method.
		SQLiteDatabase db = new TripDatabaseHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", route.id);
		values.put("NAME", route.name);
		values.put("STATIONFROM_ID", route.stationFromId);
		values.put("STATIONTO_ID", route.stationToId);
		values.put("MODIFYTIME", route.modifyTime);
		values.put("PROGRESSTYPE", route.progressType);
		values.put("PROGRESSTIME", route.progressTime);
		values.put("DISTANCETRAVELLED", route.distanceTravelled);
		values.put("ROUTELENGTH", route.routeLength);
		// The trip row is inserted before the transaction begins, so it is committed on its own.
		// The element rows are then committed together when the transaction ends.
		db.insert("trip", null, values);
		db.beginTransaction();
		for (BaseStation stoppage : (List<BaseStation>) stops)
		{
			// The same ContentValues is reused, so it is cleared here to keep trip columns such as
			// NAME out of the element rows.
			values.clear();
			values.put("_id", stoppage.id);
			values.put("TRIP_ID", stoppage.tripId);
			values.put("STOPNUMBER", stoppage.stopNumber);
			values.put("STATION_ID", stoppage.stationId);
			values.put("STATIONSTATE", stoppage.stationState);
			// upgradeTrips never sets stationReachingTime when it builds a BaseStation, so
			// upgraded rows get whatever value that field starts with.
			values.put("STATIONREACHINGTIME", stoppage.stationReachingTime);
			values.put("STATIONCROSSINGTIME", stoppage.stationCrossingTime);
			values.put("STATIONDISTANCE", stoppage.stationDistance);
			values.put("STATIONDISTANCEACCURACY", stoppage.stationDistanceAccuracy);
			db.insert("tripelement", null, values);
		}

		// Marking the transaction successful before endTransaction is what makes endTransaction
		// commit the element inserts instead of rolling them back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

}
