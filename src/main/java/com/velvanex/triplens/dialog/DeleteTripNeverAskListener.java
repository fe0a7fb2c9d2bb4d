/*
 * Neutral-button handler for the delete-trip dialog. It casts the activity to TripDeleteCallback
 * when clicked and passes the trip id to its deleteTripNeverAsk.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

final class DeleteTripNeverAskListener implements DialogInterface.OnClickListener {
    final DeleteTripDialog fragment;
    private final long tripId;

    DeleteTripNeverAskListener(DeleteTripDialog dialog, long tripId) {
        this.fragment = dialog;
        this.tripId = tripId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TripDeleteCallback) this.fragment.getActivity()).deleteTripNeverAsk(this.tripId);
    }
}
