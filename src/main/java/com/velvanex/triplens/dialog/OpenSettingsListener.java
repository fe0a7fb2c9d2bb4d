/*
 * Button handler that opens the general system settings screen with startActivityForResult on the
 * dialog's activity. When the user returns, that activity's onActivityResult receives request code
 * 0.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
    final EnableInternetDialog fragment;

    OpenSettingsListener(EnableInternetDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }
}
