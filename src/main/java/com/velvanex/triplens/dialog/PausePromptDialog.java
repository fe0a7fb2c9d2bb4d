/*
 * Asks whether to pause while the device is still getting a location fix. Pause sends a pause
 * action to the tracking service, while Wait changes only the preference. Both listeners store
 * false under the show_confirm_pause_dialog preference key.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PausePromptDialog extends DialogFragment {
    public static final String TAG = PausePromptDialog.class.getSimpleName();

    public static PausePromptDialog newInstance() {
        return new PausePromptDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pause?");
        builder.setMessage("Your device is trying to pinpoint your location. Consider waiting a little longer.");
        builder.setPositiveButton("Wait", new PausePromptWaitListener(this));
        builder.setNegativeButton("Pause", new PausePromptPauseListener(this));
        return builder.create();
    }
}
