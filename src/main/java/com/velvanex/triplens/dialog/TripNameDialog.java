/*
 * Asks the user to confirm a suggested trip name. The request code and the name travel in the
 * fragment arguments. OK passes both to TripNameConfirmListener to save or update, Rename lets the
 * user edit the name in the activity, and Cancel closes the dialog.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.velvanex.triplens.R;

public final class TripNameDialog extends DialogFragment {
    public static TripNameDialog newInstance(int requestCode, String defaultTripName) {
        Bundle args = new Bundle();
        args.putInt("REQUEST_ID", requestCode);
        args.putString("DEFAULT_TRIP_NAME", defaultTripName);
        TripNameDialog f = new TripNameDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int requestType = getArguments().getInt("REQUEST_ID");
        String defaultName = getArguments().getString("DEFAULT_TRIP_NAME");
        View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_trip_name_dialog, null);
        ((TextView) view.findViewById(R.id.txtTripName)).setText(defaultName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton("OK", new TripNameConfirmListener(this, requestType, defaultName));
        builder.setNeutralButton("Rename", new RenameTripListener(this, defaultName));
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }
}
