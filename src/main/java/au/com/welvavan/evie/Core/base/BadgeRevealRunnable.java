/*
 * Pops a badge into view: it becomes visible at a tenth of its size, turned a quarter back, then
 * animates to full size and upright.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import au.com.welvavan.evie.Views.BadgeView;

class BadgeRevealRunnable implements Runnable {

    final BaseLayoutFragment owner;
    private final BadgeView badge;

    BadgeRevealRunnable(final BaseLayoutFragment owner, final BadgeView badge) {
        this.owner = owner;
        this.badge = badge;
    }

    @Override
    public void run() {
        badge.setVisibility(View.VISIBLE);
        // Set before animating, because the animation starts from the current values.
        badge.setScaleX(0.1f);
        badge.setScaleY(0.1f);
        badge.setRotation(-90);
        // The overshoot briefly swells past full size before settling.
        badge.animate().setInterpolator(new OvershootInterpolator()).scaleX(1).scaleY(1).rotation(0).start();

    }
}
