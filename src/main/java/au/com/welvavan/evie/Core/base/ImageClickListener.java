/*
 * Click handler that ignores the clicked view and passes the first child of the screen's
 * favouritesGroup, cast to ImageView, to toggleBookmark.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.widget.ImageView;

class ImageClickListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    ImageClickListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException if that first child is not an ImageView.
        screen.toggleBookmark((ImageView) screen.favouritesGroup.getChildAt(0), screen);
    }
}
