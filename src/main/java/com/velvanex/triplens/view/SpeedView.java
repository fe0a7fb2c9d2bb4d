/*
 * A text view that shows a speed in an LCD-style font loaded from the app's assets. It animates
 * between old and new values over 600 ms. Each constructor loads the font, shows "0" and creates
 * one reusable animator whose update listener writes each animated value as text. setSpeed drives
 * that animator.
 */
package com.velvanex.triplens.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

public class SpeedView extends TextView {
	/**
	 * Target speed of the latest setSpeed call, not the value currently on screen during an
	 * animation.
	 */
	private int speed;
	private ValueAnimator animator;
	
	public SpeedView(Context context) {
		super(context);
		initFont();
		initAnimator();
	}
	
	public SpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFont();
		initAnimator();
	}
	
	public SpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont();
		initAnimator();
	}

	private void initFont() {
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/lcd_display_grid.ttf");
		setTypeface(face);
		setText("0");
	}

	private void initAnimator() {
		animator = new ValueAnimator();
		// Each change animates over 600 ms.
		animator.setDuration(600L);
		animator.addUpdateListener(new SpeedUpdateListener(this));
		
		// Matches the "0" set by initFont, so the first animation starts from zero.
		speed = 0;
	}
	
	/**
	 * An unchanged value does nothing, so an animation already running is not restarted.
	 */
	public void setSpeed(int speed) {
		if (speed != this.speed) {
			// Runs from the old value to the new, e.g. from 40 to 55.
			animator.setIntValues(this.speed, speed);
			animator.start();
			// Stored right away, so a call made mid-animation starts from this target rather than
			// from the value on screen.
			this.speed = speed;
		}
	}
}
