/*
 * Forwards a tap on a star image to its StarRatingBar, selecting the rating held in that star's
 * tag.
 */
package au.com.welvavan.evie.Views;

import android.view.View;

class StarClickListener implements View.OnClickListener {

    final StarRatingBar owner;

    StarClickListener(StarRatingBar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.select((Integer) view.getTag());
    }
}
