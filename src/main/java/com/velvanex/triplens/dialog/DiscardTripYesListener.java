/*
 * Yes-button handler for the discard dialog. It looks up the fragment's activity when clicked and
 * calls discardTrip, so the host must be a TripBuilderActivity.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.activity.TripBuilderActivity;

final class DiscardTripYesListener implements DialogInterface.OnClickListener {
    final DiscardTripDialog fragment;

    DiscardTripYesListener(DiscardTripDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TripBuilderActivity) this.fragment.getActivity()).discardTrip();
    }
}
