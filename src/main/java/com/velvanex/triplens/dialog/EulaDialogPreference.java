/*
 * Settings preference that opens a dialog showing the end-user license text, which EulaReader
 * loads into the layout's text view when the dialog view is bound.
 */
package com.velvanex.triplens.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvanex.triplens.R;
import com.velvanex.triplens.util.EulaReader;

public class EulaDialogPreference extends DialogPreference {

	public EulaDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.eula_dialog);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Accept is the only labelled button: it sits in the negative slot with no listener, and
		// the positive slot is given no text.
		builder.setNegativeButton("Accept", null);
		builder.setPositiveButton(null, null);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onBindDialogView(View v) {
		TextView textView = (TextView) v.findViewById(R.id.textView);
		textView.setText(EulaReader.readEula(getContext()));
	}

}
