/*
 * OK-button handler for the delete-trip dialog. On click it hands the stored trip id to the host
 * activity's deleteTrip, so the host activity must implement TripDeleteCallback.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

final class DeleteTripConfirmListener implements DialogInterface.OnClickListener {
    final DeleteTripDialog fragment;
    private final long tripId;

    DeleteTripConfirmListener(DeleteTripDialog dialog, long tripId) {
        this.fragment = dialog;
        this.tripId = tripId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TripDeleteCallback) this.fragment.getActivity()).deleteTrip(this.tripId);
    }
}
