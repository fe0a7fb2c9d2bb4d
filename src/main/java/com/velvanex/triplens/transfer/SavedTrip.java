package com.velvanex.triplens.transfer;

import com.velvanex.common.geo.Location;

import java.io.Serializable;

/**
 * Serialization succeeds only if the Trip and Location instances are serializable too.
 */
public final class SavedTrip implements Serializable {
    public Trip trip;
    public Location location;

    public SavedTrip(Trip trip, Location location) {
        this.trip = trip;
        this.location = location;
    }
}
