/*
 * Click handler that finishes the owning full-screen image activity, so tapping the image closes
 * it.
 */
package au.com.welvavan.evie.SharedUI;

import android.view.View;

class ImageCloseListener implements View.OnClickListener {

    final FullImageActivity owner;

    ImageCloseListener(FullImageActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}
