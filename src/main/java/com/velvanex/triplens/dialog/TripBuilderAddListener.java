/*
 * Item-click handler for the AddStationsDialog list, run against the host TripBuilderActivity.
 * Item 0 opens TrainSearchActivity with request code 2, item 1 opens StationSearchActivity with
 * request code 1, and any other index does nothing. Results come back to the activity's
 * onActivityResult.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.velvanex.triplens.activity.StationSearchActivity;
import com.velvanex.triplens.activity.TrainSearchActivity;
import com.velvanex.triplens.activity.TripBuilderActivity;

import java.util.ArrayList;

final class TripBuilderAddListener implements DialogInterface.OnClickListener {
    final AddStationsDialog fragment;

    TripBuilderAddListener(AddStationsDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface di, int itemClicked) {
        switch (itemClicked) {
            case 0:
                TripBuilderActivity tripBuilderActivity = (TripBuilderActivity) this.fragment.getActivity();
                Intent trainSearchIntent = new Intent(tripBuilderActivity, TrainSearchActivity.class);
                // TRIP_EMPTY is true only when the station adapter holds zero items.
                trainSearchIntent.putExtra("TRIP_EMPTY", tripBuilderActivity.stationAdapter.getCount() == 0);
                tripBuilderActivity.startActivityForResult(trainSearchIntent, 2);
                return;
            case 1:
                TripBuilderActivity builderActivity = (TripBuilderActivity) this.fragment.getActivity();
                Intent stationSearchIntent = new Intent(builderActivity, StationSearchActivity.class);
                // Sends the current stop list as a Serializable extra. The cast needs stops to be
                // an ArrayList at runtime.
                stationSearchIntent.putExtra("STATIONS", (ArrayList) builderActivity.stationAdapter.stops);
                builderActivity.startActivityForResult(stationSearchIntent, 1);
                return;
            default:
                return;
        }
    }
}
