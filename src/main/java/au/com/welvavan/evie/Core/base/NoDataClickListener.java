/*
 * Tapping the empty-state view asks the fragment to flash the no-data image given at construction.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.widget.ImageView;

class NoDataClickListener implements View.OnClickListener {

    final BaseLayoutFragment screen;
    final ImageView image;

    NoDataClickListener(BaseLayoutFragment screen, ImageView image) {
        this.screen = screen;
        this.image = image;
    }

    @Override
    public void onClick(View view) {
        screen.flashNoDataImage(image);
    }
}
