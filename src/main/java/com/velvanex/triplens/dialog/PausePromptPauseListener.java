/*
 * Pause-button handler. It asks the host TrackingActivity to start its tracking service with the
 * ACTION_PAUSE_TRACKING action, then records false under show_confirm_pause_dialog in the default
 * SharedPreferences.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.TrackingActivity;

final class PausePromptPauseListener implements DialogInterface.OnClickListener {
    final PausePromptDialog fragment;

    PausePromptPauseListener(PausePromptDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TrackingActivity) this.fragment.getActivity()).startTrackingService("ACTION_PAUSE_TRACKING");
        // commit writes synchronously, and the key string comes from resources through the
        // fragment.
        PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).edit().putBoolean(this.fragment.getString(R.string.show_confirm_pause_dialog), false).commit();
    }
}
