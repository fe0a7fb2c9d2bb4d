/*
 * Button listener that forwards a click to its EulaDialog owner's dismissAndSaveProceedAction.
 */
package com.velvanex.triplens.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final EulaDialog owner;

	DismissClickListener(EulaDialog eulaDialog) {
		this.owner = eulaDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.dismissAndSaveProceedAction();
	}
}
