/*
 * Rename-button handler for TripNameDialog. It sets the trip name on the host TripBuilderActivity
 * to the suggested name. It then focuses that activity's tripNameInput field and forces the soft
 * keyboard open so the user can edit the name.
 */
package com.velvanex.triplens.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.velvanex.triplens.activity.TripBuilderActivity;

final class RenameTripListener implements DialogInterface.OnClickListener {
    final TripNameDialog fragment;
    private final String defaultTripName;

    RenameTripListener(TripNameDialog dialog, String defaultTripName) {
        this.fragment = dialog;
        this.defaultTripName = defaultTripName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((TripBuilderActivity) this.fragment.getActivity()).setTripName(this.defaultTripName);
        TripBuilderActivity activity = (TripBuilderActivity) this.fragment.getActivity();
        // Focus must be on the field before showSoftInput, which targets that view.
        activity.tripNameInput.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.tripNameInput, InputMethodManager.SHOW_FORCED);
    }
}
