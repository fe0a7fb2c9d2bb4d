/*
 * Warns that all existing stations on the trip will be removed before going on. The train id is
 * kept only in the fragment arguments; OK hands it on through RemoveAllStationsConfirmListener,
 * and Cancel just closes the dialog.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class RemoveAllStationsDialog extends DialogFragment {
    public static RemoveAllStationsDialog newInstance(long trainId) {
        Bundle args = new Bundle();
        args.putLong("TRAIN_ID", trainId);
        RemoveAllStationsDialog f = new RemoveAllStationsDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("All existing stations on the trip will be removed. Continue?");
        // The listener holds no id of its own; it reads TRAIN_ID back from this fragment.
        builder.setPositiveButton("OK", new RemoveAllStationsConfirmListener(this));
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }
}
