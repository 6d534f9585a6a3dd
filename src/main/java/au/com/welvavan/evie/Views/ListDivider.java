/*
 * Drawable that fills its bounds with a light grey rectangle, inset on the left and optionally on
 * the right, for use as a list divider.
 */
package au.com.welvavan.evie.Views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ListDivider extends Drawable {

    private final Paint paint = new Paint();
    private final int insetLeft;
    private final int insetRight;

    public ListDivider(int insetLeft) {
        this(insetLeft, 0);
    }

    public ListDivider(int insetLeft, int insetRight) {
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, bounds 0 to 400 wide with insets 16 and 0 draw from x 16 to 400.
        canvas.drawRect(bounds.left + insetLeft, bounds.top, bounds.right - insetRight, bounds.bottom, paint);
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
        // Reported as translucent, because the insets leave uncovered edges and alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
