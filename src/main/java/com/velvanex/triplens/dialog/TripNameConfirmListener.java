/*
 * OK handler for TripNameDialog. It first sets the trip name on the host TripBuilderActivity. It
 * then saves the trip as a new one for request type 1, or updates the existing one for type 2.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.activity.TripBuilderActivity;

final class TripNameConfirmListener implements DialogInterface.OnClickListener {
    final TripNameDialog fragment;
    private final int requestType;
    private final String tripName;

    TripNameConfirmListener(TripNameDialog dialog, int requestType, String tripName) {
        this.fragment = dialog;
        this.requestType = requestType;
        this.tripName = tripName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // setTripName runs before saving in both cases so the save sees the name. Any other type
        // leaves everything unchanged.
        switch (this.requestType) {
            case 1:
                ((TripBuilderActivity) this.fragment.getActivity()).setTripName(this.tripName);
                ((TripBuilderActivity) this.fragment.getActivity()).saveNewTrip();
                return;
            case 2:
                ((TripBuilderActivity) this.fragment.getActivity()).setTripName(this.tripName);
                ((TripBuilderActivity) this.fragment.getActivity()).updateTrip();
                return;
            default:
                return;
        }
    }
}
