/*
 * Tap handler that asks its FeedbackImage to request a new image from its launcher.
 */
package au.com.welvavan.evie.Views;

import android.view.View;

class ImageRequestListener implements View.OnClickListener {

    final FeedbackImage owner;

    ImageRequestListener(FeedbackImage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.requestImage();
    }
}
