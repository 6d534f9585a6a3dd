/*
 * Runnable that sets the held ImageView to the no_data drawable when run.
 */
package au.com.welvavan.evie.Core.base;

import android.widget.ImageView;

import za.co.Pridwinprep.pridwinprep.R;

class NoDataImageRunnable implements Runnable {

    final BaseLayoutFragment screen;
    final ImageView image;

    NoDataImageRunnable(BaseLayoutFragment screen, ImageView image) {
        this.screen = screen;
        this.image = image;
    }

    @Override
    public void run() {
        // This touches a view, so the runnable must run on the main thread.
        image.setImageResource(R.drawable.no_data);
    }
}
