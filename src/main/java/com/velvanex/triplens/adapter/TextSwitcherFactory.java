package com.velvanex.triplens.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A factory class used to construct the TextSwitcher views for the list items.
 */
final class TextSwitcherFactory implements ViewSwitcher.ViewFactory {
    /** The adapter. **/
    final TrackingAdapter adapter;

    /**
     * Instantiates a new text switcher factory.
     * 
     * @param adapter
     *            The Adapter.
     */
    TextSwitcherFactory(final TrackingAdapter adapter) {
	this.adapter = adapter;
    }

    @Override
    public View makeView() {
	// Each call returns a new TextView. The switcher asks for two: one for the current text and
	// one for the next.
	final TextView t = new TextView(adapter.getContext());
	// Right-aligned so the distance sits at the row's edge.
	t.setGravity(Gravity.RIGHT);
	t.setTextAppearance(adapter.getContext(), android.R.style.TextAppearance_Small);
	return t;
    }
}
