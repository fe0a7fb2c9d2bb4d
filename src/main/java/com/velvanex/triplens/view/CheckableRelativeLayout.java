/*
 * A list row that can be checked. It forwards its checked state to its first checkable direct
 * child and marks itself with a highlight background. The child is found once, after inflation, so
 * children added later are never considered. isChecked reports this layout's own flag, not the
 * child's.
 */
package com.velvanex.triplens.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.velvanex.triplens.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private Checkable checkable;
	private boolean checked;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only direct children are searched, and the first Checkable one wins. If there is none,
	 * setChecked still updates the flag and the background.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = this.getChildAt(i);
			if (v instanceof Checkable) {
				checkable = (Checkable) v;
				break;
			}
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Forwards the state to the child, switches between the active colour and transparent, and
	 * then stores the flag that isChecked returns.
	 */
	@Override
	public void setChecked(boolean checked) {
		if (checkable != null) {
			checkable.setChecked(checked);
		}
		if (checked) {
			setBackgroundColor(getResources().getColor(R.color.active_list_item));
		} else {
			setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		this.checked = checked;
	}

	/**
	 * Goes through setChecked so the child and the background stay in step.
	 */
	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
