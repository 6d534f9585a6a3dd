/*
 * Passes every rating change, whether from the user or from code, to the RatingDialog so it can
 * enable or disable submit.
 */
package au.com.welvavan.evie.Views;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    final RatingDialog owner;

    RatingChangeListener(RatingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        owner.onRatingChanged(rating);
    }
}
