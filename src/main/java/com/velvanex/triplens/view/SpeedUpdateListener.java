package com.velvanex.triplens.view;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Writes the animated value to the view. With no values set, the text becomes "null".
 */
final class SpeedUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SpeedView view;

	SpeedUpdateListener(SpeedView speedView) {
		this.view = speedView;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		Object value = animation.getAnimatedValue();
		this.view.setText(value + "");
	}
}
