/*
 * When the hide animation ends, removes the animated wrapper view from the activity. The view
 * therefore leaves the layout only after it has finished animating.
 */
package au.com.welvavan.evie.Core.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ViewHideListener extends AnimatorListenerAdapter {

    final BaseActivity screen;
    final View wrapper;

    ViewHideListener(BaseActivity screen, View wrapper) {
        this.screen = screen;
        this.wrapper = wrapper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        screen.removeView(wrapper);
    }
}
