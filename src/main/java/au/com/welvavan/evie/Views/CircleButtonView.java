/*
 * Paints one oval GradientDrawable as the view's background; setCircleColour changes that
 * drawable's fill and calls invalidate, so the ImageView content is drawn over the newly coloured
 * circle.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

// an icon drawn on a filled circle
public class CircleButtonView extends ImageView {

    private final GradientDrawable circle = new GradientDrawable();

    public CircleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
    }

    public void setCircleColour(int colour) {
        circle.setColor(colour);
        invalidate();
    }
}
