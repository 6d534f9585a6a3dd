/*
 * Click handler that passes the clicked view's tag, cast to Integer, to openNewsForTag. A tag of
 * another type throws ClassCastException.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class TagClickListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    TagClickListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openNewsForTag((Integer) view.getTag());
    }
}
