/*
 * Clears the From selection and text; the empty text runs FromTextWatcher, which also nulls the
 * station and removes any alert.
 */
package com.velvanex.triplens.filter;

import android.view.View;

final class FromClearClickListener implements View.OnClickListener {
	final FilterFragment fragment;

	FromClearClickListener(FilterFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		fragment.fromStation = null;
		fragment.fromStationView.setText("");
	}
}
