package oz.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Use to draw dots for decorators
 */
public class DotSpan implements LineBackgroundSpan {

    /**
     * In pixels, since it is passed straight to drawCircle.
     */
    public static final float DEFAULT_RADIUS = 3;

    private final float radius;
    private final int color;

    /**
     * Create a span to draw a dot using default radius and color
     */
    public DotSpan() {
        radius = DEFAULT_RADIUS;
        // A color of 0 means the paint's current color is kept, so 0 itself can never be chosen as
        // the dot color.
        color = 0;
    }

    /**
     * Create a span to draw a dot using default color
     *
     * @param radius radius for the dot
     */
    public DotSpan(float radius) {
        this.radius = radius;
        color = 0;
    }

    /**
     * Create a span to draw a dot using a specific color
     *
     * @param color color of the dot
     */
    public DotSpan(int color) {
        radius = DEFAULT_RADIUS;
        this.color = color;
    }

    /**
     * Create a span to draw a dot using a specific color
     *
     * @param radius radius for the dot
     * @param color color of the dot
     */
    public DotSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
        // The paint is shared with the text, so its color is restored afterwards.
        final int oldColor = p.getColor();
        if (color != 0) {
            p.setColor(color);
        }
        // The dot sits centered just under the line. With left 0, right 40, bottom 30 and radius
        // 3, it is centered at (20, 33).
        c.drawCircle((left + right) / 2, bottom + radius, radius, p);
        p.setColor(oldColor);
    }

}
