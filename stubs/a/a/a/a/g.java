package a.a.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.animation.Interpolator;

/**
 * Stand-in for an obfuscated progress bar library's indeterminate drawable: a plain bar filling its
 * bounds in the first given colour.
 */
public final class g extends android.graphics.drawable.Drawable {
    private final Paint paint = new Paint();

    public g(Interpolator interpolator, int sections, int separatorLength, int[] colors,
            float strokeWidth, float speed, boolean reversed, boolean mirrorMode, byte unused) {
        paint.setColor(colors[0]);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
