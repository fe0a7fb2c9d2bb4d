/*
 * OK handler for the remove-all-stations dialog. It reads TRAIN_ID from the fragment arguments at
 * click time and passes it to the host TrainSearchActivity's selectTrain.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.activity.TrainSearchActivity;

final class RemoveAllStationsConfirmListener implements DialogInterface.OnClickListener {
    final RemoveAllStationsDialog fragment;

    RemoveAllStationsConfirmListener(RemoveAllStationsDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TrainSearchActivity) this.fragment.getActivity()).selectTrain(this.fragment.getArguments().getLong("TRAIN_ID"));
    }
}
