package com.velvanex.triplens.transfer;

import java.io.Serializable;

/**
 * Serialization succeeds only if the trip and its progress are serializable too.
 */
public final class SavedTrip implements Serializable {
    public Trip trip;
    public com.velvanex.trip.Trip progress;

    public SavedTrip(Trip trip, com.velvanex.trip.Trip progress) {
        this.trip = trip;
        this.progress = progress;
    }
}
