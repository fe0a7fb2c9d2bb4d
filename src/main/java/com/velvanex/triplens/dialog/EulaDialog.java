/*
 * Shows the terms of use read by EulaReader, with a single Accept button and no way to cancel.
 * Accepting goes through dismissAndSaveProceedAction, which sets eulaAccepted before dismissing.
 * onDismiss then takes one of two paths: it saves the acceptance to the default SharedPreferences
 * and notifies the HomeActivity host, or it marks the host as rejected.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.HomeActivity;
import com.velvanex.triplens.util.EulaReader;

public final class EulaDialog extends DialogFragment {
    /**
     * Starts false on each new instance and turns true only in dismissAndSaveProceedAction.
     * onDismiss reads it to tell acceptance apart from any other dismissal.
     */
    boolean eulaAccepted;

    public static EulaDialog newInstance() {
        return new EulaDialog();
    }

    /** Accept: records the acceptance, which onDismiss then saves. */
    final void dismissAndSaveProceedAction() {
        eulaAccepted = true;
        dismiss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.eula_dialog, null);
        ((TextView) view.findViewById(R.id.textView)).setText(EulaReader.readEula(getActivity()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Terms of Use");
        builder.setView(view);
        builder.setPositiveButton("Accept", new DismissClickListener(this));
        // Not cancelable, so Back or an outside tap can't close it without Accept. The fragment's
        // own flag is the one its dialog takes.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The cast requires the host to be a HomeActivity.
        HomeActivity context = (HomeActivity) getActivity();
        if (context == null) {
            // Dismissed because the screen went away: not the user's answer, so nothing is recorded.
            return;
        }
        if (this.eulaAccepted) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The acceptance flag is committed on its own before the version lookup, so it is
            // already stored if that lookup throws.
            sharedPreferences.edit().putBoolean(context.getString(R.string.eula_accepted), true).commit();
            try {
                // Stores the installed package's versionCode beside the flag. A
                // NameNotFoundException is rethrown unchecked and skips the HomeActivity updates
                // below.
                sharedPreferences.edit().putInt(context.getString(R.string.version_code), context.getPackageManager().getPackageInfo(context.getPackageName(), 1).versionCode).commit();
                context.eulaAccepted = true;
                context.eulaRejected = false;
                context.onEulaAccepted();
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else {
            context.eulaRejected = true;
        }
        // Runs on both branches, so the menu is rebuilt from the updated accepted and rejected
        // fields.
        context.invalidateOptionsMenu();
        super.onDismiss(dialog);
    }
}
