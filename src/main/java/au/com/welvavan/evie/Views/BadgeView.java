/*
 * Text view drawn on an oval background with centred white text. setColors fills the oval and
 * gives it a border 2 dp wide.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final GradientDrawable shape = new GradientDrawable();

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setColors(int fillColour, int borderColour) {
        shape.setColor(fillColour);
        // The 2 dp stroke is scaled by screen density and rounded; for example, at density 1.5 it
        // becomes round(3.0) = 3 px.
        shape.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), borderColour);
    }
}
