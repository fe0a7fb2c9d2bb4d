/*
 * Keeps the To field in step with its selection. Blank text drops toStation, and an alert icon
 * shows at the field's end while the text differs from the selected station's label.
 */
package com.velvanex.triplens.filter;

import android.text.Editable;
import android.text.TextWatcher;

import org.apache.commons.lang3.StringUtils;

final class ToTextWatcher implements TextWatcher {

	final FilterFragment fragment;

	ToTextWatcher(FilterFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Blank includes whitespace-only text, so "  " clears the selection just as empty text
		// does.
		if (StringUtils.isBlank(s.toString())){
			fragment.toStation = null;
		}
		// With no selection the icon is always removed, so typing without picking a suggestion
		// never shows the alert.
		if (fragment.toStation != null && !FilterFragment.isEnteredTextValid(fragment.toStation, fragment.toStationView.getText().toString())){
			fragment.toStationView.setCompoundDrawablesWithIntrinsicBounds(null, null, fragment.alertIcon, null);
		} else {
			fragment.toStationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
}
