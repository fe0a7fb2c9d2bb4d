package com.velvanex.triplens.dialog;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    final EnableLocationDialog fragment;

    OpenLocationSettingsListener(EnableLocationDialog dialog) {
        this.fragment = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Started without requesting a result, unlike OpenSettingsListener.
        this.fragment.getActivity().startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
