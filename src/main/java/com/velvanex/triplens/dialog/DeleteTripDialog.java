/*
 * Asks the user to confirm deleting one trip. newInstance stores the trip id in the fragment
 * arguments, so the id is still there when the dialog is rebuilt. OK passes the id to the host's
 * deleteTrip, Don't Ask Again passes it to deleteTripNeverAsk, and Cancel only closes the dialog.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class DeleteTripDialog extends DialogFragment {
    public static DeleteTripDialog newInstance(long tripId) {
        Bundle args = new Bundle();
        args.putLong("TRIP_ID", tripId);
        DeleteTripDialog f = new DeleteTripDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        long tripId = getArguments().getLong("TRIP_ID");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Permanently delete this trip?");
        builder.setPositiveButton("OK", new DeleteTripConfirmListener(this, tripId));
        builder.setNeutralButton("Don't Ask Again", new DeleteTripNeverAskListener(this, tripId));
        // A null listener leaves the button with nothing to do but close the dialog.
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }
}
