/*
 * Handles the Add to trip button of the train route dialog by asking the host TrainSearchActivity
 * to add the shown train, by its id.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

import com.velvanex.triplens.activity.TrainSearchActivity;
import com.velvanex.triplens.transfer.TripInfo;

final class AddTrainToTripListener implements DialogInterface.OnClickListener {
	final TrainRouteDialog owner;
	private final TripInfo train;

	AddTrainToTripListener(TrainRouteDialog trainRouteDialog, TripInfo info) {
		this.owner = trainRouteDialog;
		this.train = info;
	}

	/**
	 * The cast requires the dialog to be hosted by TrainSearchActivity.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((TrainSearchActivity) owner.getActivity()).addTrainToTrip(train.id);
	}
}
