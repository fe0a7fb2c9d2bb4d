package com.a.a;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for an obfuscated animation library's value animator. Its fields are set by its caller;
 * a run hands on to the platform's ValueAnimator, whose frames reach the listeners.
 */
public final class k {
    /** Duration in milliseconds. */
    public long f;
    /** Update listeners. */
    public ArrayList<r> g;
    /** Value holders; the first one drives the run. */
    public h[] h_2;
    /** Value holders by property name. */
    public HashMap<String, h> i;
    /** Whether the run is set up. */
    public boolean e;

    private ValueAnimator running;

    /** Starts a run through the first holder's values, replacing a run still going. */
    public void b() {
        if (running != null) {
            running.cancel();
        }
        final h holder = h_2[0];
        running = ValueAnimator.ofInt(holder.values);
        running.setDuration(f);
        running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                holder.animatedValue = animation.getAnimatedValue();
                if (g != null) {
                    for (r listener : g) {
                        listener.a(k.this);
                    }
                }
            }
        });
        e = true;
        running.start();
    }
}
