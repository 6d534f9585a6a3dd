/*
 * Submit button handler that hands off to submitRating, which dismisses the dialog and acts on the
 * rating.
 */
package au.com.welvavan.evie.Views;

import android.view.View;

class RatingSubmitListener implements View.OnClickListener {

    final RatingDialog owner;

    RatingSubmitListener(RatingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.submitRating();
    }
}
