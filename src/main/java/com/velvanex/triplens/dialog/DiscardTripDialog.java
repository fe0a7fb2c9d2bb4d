/*
 * Asks whether to drop the trip being built. Yes calls the host TripBuilderActivity's discardTrip,
 * Save calls its saveTrip, and No only closes the dialog. The int argument picks which question is
 * shown.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class DiscardTripDialog extends DialogFragment {
    public static DiscardTripDialog newInstance(int discardType) {
        DiscardTripDialog f = new DiscardTripDialog();
        Bundle args = new Bundle();
        args.putInt("TRIP_TYPE", discardType);
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int discardType = getArguments().getInt("TRIP_TYPE");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Type 1 asks about the whole trip and type 2 about unsaved changes. Any other value
        // leaves the dialog with its buttons but no message.
        if (discardType == 1) {
            builder.setMessage("Discard this trip?");
        } else if (discardType == 2) {
            builder.setMessage("Discard changes?");
        }
        builder.setPositiveButton("Yes", new DiscardTripYesListener(this));
        builder.setNeutralButton("Save", new SaveTripListener(this));
        builder.setNegativeButton("No", null);
        return builder.create();
    }
}
