/*
 * Clears the To selection and text; the empty text runs ToTextWatcher, which also nulls the
 * station and removes any alert.
 */
package com.velvanex.triplens.filter;

import android.view.View;

final class ToClearClickListener implements View.OnClickListener {

	final FilterFragment fragment;

	ToClearClickListener(FilterFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		fragment.toStation = null;
		fragment.toStationView.setText("");
	}
}
