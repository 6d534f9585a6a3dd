/*
 * An image view, cropped to the centre, whose measured height comes from its width or from the
 * screen height, and which shifts itself vertically for parallax. onMeasure uses the first rule
 * that applies: a fraction of the screen height, then the default measure when width or ratio is
 * unusable, otherwise width × ratio × scale.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.Views.ParallaxContainer;

public class ScalableImageView extends ImageView implements ParallaxContainer {

    /**
     * The default height is 9/16 of the width; 1080 wide gives 607.5, which rounds to 608.
     */
    public float ratio = 0.5625F;
    public float scale = 1F;
    public float percentOfParentHeight;

    private int parallaxOffset;

    public ScalableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (percentOfParentHeight > 0) {
            // Uses the display's pixel height, not the parent's size; 0.4 on a 2000 px screen
            // gives 800 px whatever the width.
            setMeasuredDimension(width, Math.round(getResources().getDisplayMetrics().heightPixels * percentOfParentHeight));
            return;
        }
        if (width == 0 || ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // A scale of zero or less counts as 1.
        float factor = scale > 0 ? scale : 1F;
        setMeasuredDimension(width, Math.round(width * ratio * factor));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setParallaxOffset(int offset) {
        parallaxOffset = offset;
        // Moves the view up by half the offset, so an offset of 100 translates it by -50 px.
        setTranslationY(-offset / 2F);
    }

    @Override
    public int getParallaxOffset() {
        return parallaxOffset;
    }
}
