-- The bundled database: stations, trains and their routes, and the empty tables that hold the
-- user's trips. The build turns it into res/raw/tl_en, encrypted as TripDatabaseHelper.copyDatabase
-- reads it.

CREATE TABLE station(_id INTEGER PRIMARY KEY, CODE TEXT, NAME TEXT, STATE TEXT,
    LATITUDE REAL NOT NULL, LONGITUDE REAL NOT NULL);
CREATE TABLE train(_id INTEGER PRIMARY KEY, NAME TEXT, NUMBER TEXT, ROUTE_ID INTEGER NOT NULL,
    REVERSEROUTE INTEGER NOT NULL DEFAULT 0, STATIONFROM_ID INTEGER, STATIONTO_ID INTEGER);
CREATE TABLE routeelement(_id INTEGER PRIMARY KEY, ROUTE_ID INTEGER, STOPNUMBER INTEGER,
    STATION_ID INTEGER);
CREATE TABLE trip(_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, STATIONFROM_ID INTEGER,
    STATIONTO_ID INTEGER, MODIFYTIME INTEGER, PROGRESSTYPE TEXT, PROGRESSTIME INTEGER,
    DISTANCETRAVELLED REAL, ROUTELENGTH REAL);
CREATE TABLE tripelement(_id INTEGER PRIMARY KEY AUTOINCREMENT, TRIP_ID INTEGER, STOPNUMBER INTEGER,
    STATION_ID INTEGER, STATIONSTATE TEXT, STATIONREACHINGTIME INTEGER, STATIONCROSSINGTIME INTEGER,
    STATIONDISTANCE REAL, STATIONDISTANCEACCURACY REAL);

CREATE VIEW v_station AS SELECT _id, CODE, NAME, STATE, LATITUDE, LONGITUDE FROM station;
CREATE VIEW v_routeelement AS SELECT r.ROUTE_ID, r.STOPNUMBER, r.STATION_ID, s.CODE STATION_CODE,
    s.NAME STATION_NAME, s.LATITUDE STATION_LATITUDE, s.LONGITUDE STATION_LONGITUDE,
    s.STATE STATION_STATE
    FROM routeelement r JOIN station s ON s._id = r.STATION_ID;
CREATE VIEW v_train AS SELECT t._id, t.NAME, t.NUMBER, t.ROUTE_ID, t.REVERSEROUTE,
    f.NAME STATIONFROM, o.NAME STATIONTO
    FROM train t LEFT JOIN station f ON f._id = t.STATIONFROM_ID
    LEFT JOIN station o ON o._id = t.STATIONTO_ID;
CREATE VIEW v_trip AS SELECT t._id, t.NAME, f.NAME STATIONFROM, o.NAME STATIONTO, t.MODIFYTIME,
    t.PROGRESSTIME
    FROM trip t LEFT JOIN station f ON f._id = t.STATIONFROM_ID
    LEFT JOIN station o ON o._id = t.STATIONTO_ID;
CREATE VIEW v_tripelement AS SELECT e.TRIP_ID, e.STOPNUMBER, e.STATION_ID, s.CODE STATION_CODE,
    s.NAME STATION_NAME, s.LATITUDE STATION_LATITUDE, s.LONGITUDE STATION_LONGITUDE,
    s.STATE STATION_STATE, e.STATIONSTATE, e.STATIONREACHINGTIME, e.STATIONCROSSINGTIME,
    e.STATIONDISTANCE, e.STATIONDISTANCEACCURACY
    FROM tripelement e JOIN station s ON s._id = e.STATION_ID;

-- Two lines that cross at Krishnarajapuram: Mysuru to Kuppam running east, and Doddaballapur to
-- Dharmapuri running south. Stations are 12 to 47 km apart.
INSERT INTO station VALUES
    (1, 'MYS', 'Mysuru Junction', 'Karnataka', 12.3161, 76.6450),
    (2, 'MYA', 'Mandya', 'Karnataka', 12.5218, 76.8973),
    (3, 'RMGM', 'Ramanagaram', 'Karnataka', 12.7227, 77.2800),
    (4, 'SBC', 'Bengaluru City', 'Karnataka', 12.9781, 77.5695),
    (5, 'KJM', 'Krishnarajapuram', 'Karnataka', 13.0013, 77.6785),
    (6, 'MLO', 'Malur', 'Karnataka', 13.0043, 77.9380),
    (7, 'BWT', 'Bangarapet', 'Karnataka', 12.9916, 78.1781),
    (8, 'KPN', 'Kuppam', 'Andhra Pradesh', 12.7486, 78.3430),
    (9, 'DBU', 'Doddaballapur', 'Karnataka', 13.2920, 77.5380),
    (10, 'YNK', 'Yelahanka', 'Karnataka', 13.1007, 77.5963),
    (11, 'HSRA', 'Hosur', 'Tamil Nadu', 12.7409, 77.8253),
    (12, 'RYT', 'Rayakottai', 'Tamil Nadu', 12.5180, 78.0260),
    (13, 'DPJ', 'Dharmapuri', 'Tamil Nadu', 12.1277, 78.1580);

-- Route 1: Mysuru to Kuppam. Route 2: Doddaballapur to Dharmapuri. Route 3: Bengaluru to Hosur,
-- turning at the crossing.
INSERT INTO routeelement(ROUTE_ID, STOPNUMBER, STATION_ID) VALUES
    (1, 1, 1), (1, 2, 2), (1, 3, 3), (1, 4, 4), (1, 5, 5), (1, 6, 6), (1, 7, 7), (1, 8, 8),
    (2, 1, 9), (2, 2, 10), (2, 3, 5), (2, 4, 11), (2, 5, 12), (2, 6, 13),
    (3, 1, 4), (3, 2, 5), (3, 3, 11);

-- Trains 11 and 13 run their routes backwards (REVERSEROUTE 1).
INSERT INTO train VALUES
    (10, 'Mysuru Kuppam Express', '16221', 1, 0, 1, 8),
    (11, 'Kuppam Mysuru Express', '16222', 1, 1, 8, 1),
    (12, 'Doddaballapur Dharmapuri Passenger', '56501', 2, 0, 9, 13),
    (13, 'Dharmapuri Doddaballapur Passenger', '56502', 2, 1, 13, 9),
    (14, 'Bengaluru Hosur MEMU', '66521', 3, 0, 4, 11);

PRAGMA user_version = 4;
