/*
 * Contract that the delete-trip dialog's host activity implements to receive the chosen trip id.
 */
package com.velvanex.triplens.dialog;

public interface TripDeleteCallback {
    void deleteTrip(long tripId);

    void deleteTripNeverAsk(long tripId);
}
