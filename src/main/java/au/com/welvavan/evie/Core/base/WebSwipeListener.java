/*
 * Turns horizontal flings on a web page into swipe-left and swipe-right calls, and leaves the
 * touches themselves to the view.
 */
package au.com.welvavan.evie.Core.base;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class WebSwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    final BaseWebPage owner;
    final GestureDetector detector;

    WebSwipeListener(BaseWebPage owner) {
        this.owner = owner;
        detector = new GestureDetector(owner.getActivity(), this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning false lets the view still handle each touch, for example to scroll.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null) {
            return false;
        }
        float dx = end.getX() - start.getX();
        // Mostly vertical flings are ignored. dx -120 with dy 40 counts as a left swipe; dx 30
        // with dy 90 does not.
        if (Math.abs(dx) < Math.abs(end.getY() - start.getY())) {
            return false;
        }
        if (dx < 0) {
            owner.onSwipeLeft();
        } else {
            owner.onSwipeRight();
        }
        return true;
    }
}
