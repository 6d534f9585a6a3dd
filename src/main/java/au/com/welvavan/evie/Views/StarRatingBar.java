/*
 * Draws a row of five equally wide star images and keeps a rating from 0 to 5 as a feedback
 * answer. setup stores the two drawables and two tint colours, then initialize rebuilds the stars
 * and reapplies the current rating. select is reached by taps through StarClickListener, by reset
 * and by initialize, and it repaints every star. setStarDrawables on its own changes nothing on
 * screen until initialize or select runs.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StarRatingBar extends LinearLayout implements FeedbackItem {

    private static final int STARS = 5;

    private int offDrawable;
    private int onDrawable;
    private int highlightColour;
    private int baseColour;
    private int selectedIndex;

    public StarRatingBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setup(int offDrawableRes, int onDrawableRes, int highlightColour, int baseColour) {
        setStarDrawables(offDrawableRes, onDrawableRes, highlightColour, baseColour);
        initialize();
    }

    public void setStarDrawables(int offDrawableRes, int onDrawableRes, int highlightColour, int baseColour) {
        offDrawable = offDrawableRes;
        onDrawable = onDrawableRes;
        this.highlightColour = highlightColour;
        this.baseColour = baseColour;
    }

    public void initialize() {
        removeAllViews();
        for (int i = 1; i <= STARS; i++) {
            ImageView star = new ImageView(getContext());
            // Zero width with weight 1 shares the row evenly among the five stars.
            star.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            star.setContentDescription(String.valueOf(i));
            // The tag holds the 1-based rating this star stands for; tapping the third star passes
            // 3 to select.
            star.setTag(i);
            star.setOnClickListener(new StarClickListener(this));
            addView(star);
        }
        select(selectedIndex);
    }

    void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ImageView star = (ImageView) getChildAt(i);
            // Stars at child positions below index are lit: index 3 lights children 0, 1 and 2,
            // while index 0 lights none, which hasAnswer reads as no answer.
            boolean on = i < index;
            star.setImageResource(on ? onDrawable : offDrawable);
            star.setColorFilter(on ? highlightColour : baseColour);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean hasAnswer() {
        return selectedIndex > 0;
    }

    @Override
    public void reset() {
        select(0);
    }

    @Override
    public String getData() {
        return String.valueOf(selectedIndex);
    }
}
