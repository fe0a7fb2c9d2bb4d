/*
 * Button handler that starts the system location settings screen from the dialog's activity. It
 * uses startActivity, so no result comes back to the app.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    final EnableLocationDialog fragment;

    OpenLocationSettingsListener(EnableLocationDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
