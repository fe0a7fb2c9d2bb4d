/*
 * Wait-button handler. It leaves tracking alone and only commits false under the
 * show_confirm_pause_dialog key in the default SharedPreferences, the same write the Pause button
 * makes.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.velvanex.triplens.R;

final class PausePromptWaitListener implements DialogInterface.OnClickListener {
    final PausePromptDialog fragment;

    PausePromptWaitListener(PausePromptDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).edit().putBoolean(this.fragment.getString(R.string.show_confirm_pause_dialog), false).commit();
    }
}
