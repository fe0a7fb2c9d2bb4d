/*
 * Tells the user to turn on internet access. The Settings button opens the system settings screen
 * through OpenSettingsListener, and Close only dismisses the dialog. newInstance takes no
 * arguments.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class EnableInternetDialog extends DialogFragment {
    /**
     * Public constant equal to the simple class name, EnableInternetDialog.
     */
    public static final String TAG = EnableInternetDialog.class.getSimpleName();

    public static EnableInternetDialog newInstance() {
        return new EnableInternetDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Enable Internet");
        builder.setMessage("Please enable internet on your device.");
        builder.setPositiveButton("Settings", new OpenSettingsListener(this));
        builder.setNegativeButton("Close", null);
        return builder.create();
    }
}
