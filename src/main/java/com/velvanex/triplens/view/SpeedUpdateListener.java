package com.velvanex.triplens.view;

import com.a.a.k;
import com.a.a.r;

/**
 * Writes the first holder's value of the animation to the view. With no holders, the text becomes
 * "null".
 */
final class SpeedUpdateListener implements r {
	final SpeedView view;

	SpeedUpdateListener(SpeedView speedView) {
		this.view = speedView;
	}

	@Override
	public final void a(k animation) {
		Object value = animation.h_2 != null && animation.h_2.length > 0 ? animation.h_2[0].b() : null;
		this.view.setText(value + "");
	}
}
