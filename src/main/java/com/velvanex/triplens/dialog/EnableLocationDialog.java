/*
 * Tells the user that location services are off. The Location Settings button opens the system
 * location settings through OpenLocationSettingsListener, and Close only dismisses the dialog.
 * newInstance takes no arguments.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class EnableLocationDialog extends DialogFragment {
    /**
     * Public constant equal to the simple class name, EnableLocationDialog.
     */
    public static final String TAG = EnableLocationDialog.class.getSimpleName();

    public static EnableLocationDialog newInstance() {
        return new EnableLocationDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Enable Location");
        builder.setMessage(
                "Location services are disabled on your device. Please enable them from settings.");
        builder.setPositiveButton("Location Settings", new OpenLocationSettingsListener(this));
        builder.setNegativeButton("Close", null);
        return builder.create();
    }
}
