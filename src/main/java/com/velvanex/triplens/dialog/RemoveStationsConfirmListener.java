/*
 * OK handler for RemoveStationsDialog. Request type 1 calls removeStationsBefore and type 2 calls
 * removeStationsAfter on the host TripBuilderActivity, both with the stored station.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.activity.TripBuilderActivity;
import com.velvanex.triplens.transfer.Place;

final class RemoveStationsConfirmListener implements DialogInterface.OnClickListener {
    final RemoveStationsDialog fragment;
    private final int requestType;
    /**
     * The station that bounds the removal, passed through unchanged.
     */
    private final Place station;

    RemoveStationsConfirmListener(RemoveStationsDialog dialog, int requestType, Place station) {
        this.fragment = dialog;
        this.requestType = requestType;
        this.station = station;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With any other request type, the click does nothing beyond closing the dialog.
        if (this.requestType == 1) {
            ((TripBuilderActivity) this.fragment.getActivity()).removeStationsBefore(this.station);
        } else if (this.requestType == 2) {
            ((TripBuilderActivity) this.fragment.getActivity()).removeStationsAfter(this.station);
        }
    }
}
