package com.velvanex.triplens.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.a.a.h;
import com.a.a.k;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows an integer speed in an LCD font loaded from assets. setSpeed hands the old and new values
 * to animator, whose listener writes each value as text.
 */
public class SpeedView extends TextView {
	private int speed;
	private k animator;
	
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
		this.getClass().getSimpleName();
		k newAnimator = new k();
		if (600L < 0L) {
			throw new IllegalArgumentException("Animators cannot have negative duration: 600");
		}
		// f is set to 600.
		newAnimator.f = 600L;
		SpeedUpdateListener listener = new SpeedUpdateListener(this);
		if (newAnimator.g == null) {
			newAnimator.g = new ArrayList<>();
		}
		newAnimator.g.add(listener);
		animator = newAnimator;
		
		speed = 0;
	}
	
	public void setSpeed(int speed) {
		// An equal value returns early, so repeated calls with the same speed do nothing.
		if (speed != this.speed) {
			k animator = this.animator;
			// Holds {old, new}, e.g. {40, 55} when going from 40 to 55.
			int[] values = {this.speed, speed};
			if (animator.h_2 != null && animator.h_2.length != 0) {
				animator.h_2[0].a(values);
			} else {
				// Create the value holder on the first run
				h[] holders = animator.h_2 = new h[]{h.a("", values)};
				// Sized for the single holder and keyed by holder.a.
				animator.i = new HashMap<>(1);
				for (h holder : holders) {
					animator.i.put(holder.a, holder);
				}
				animator.e = false;
			}
			animator.e = false;
			this.animator.b();
			// Stored after the values are handed over, so the next call uses it as the start
			// value.
			this.speed = speed;
		}
	}
}
