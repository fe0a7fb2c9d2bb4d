package a.a.a.a;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Stand-in for an obfuscated progress bar library's drawable builder: the settings its caller
 * fills in before building the drawable.
 */
public final class i {
    /** Colours. */
    public int[] c_2;
    /** Interpolator. */
    public Interpolator a_3;
    /** Number of sections. */
    public int b;
    /** Separator length. */
    public int g;
    /** Stroke width. */
    public float h;
    /** Speed. */
    public float d_2;
    /** Reversed. */
    public boolean e_2;
    /** Mirror mode. */
    public boolean f_2;

    public i(Context context) {
    }
}
