/*
 * Confirms removing stations on one side of a chosen station. newInstance puts the request type
 * and the Place, as a Serializable, into the arguments. onCreateDialog reads them back, builds the
 * question from the station name, and gives both to RemoveStationsConfirmListener.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velvanex.triplens.transfer.Place;

public final class RemoveStationsDialog extends DialogFragment {
    public static RemoveStationsDialog newInstance(int requestType, Place station) {
        Bundle args = new Bundle();
        args.putInt("REQUEST_ID", requestType);
        args.putSerializable("STATION", station);
        RemoveStationsDialog f = new RemoveStationsDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int requestType = getArguments().getInt("REQUEST_ID");
        Place station = (Place) getArguments().getSerializable("STATION");
        // Type 1 reads "before" and type 2 reads "after". station.name is read in either case, so
        // the Place must be present.
        if (requestType == 1) {
            builder.setMessage("Remove all stations before " + station.name + "?");
        } else if (requestType == 2) {
            builder.setMessage("Remove all stations after " + station.name + "?");
        }
        builder.setPositiveButton("OK", new RemoveStationsConfirmListener(this, requestType, station));
        // Cancel has no listener and only closes the dialog.
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }
}
