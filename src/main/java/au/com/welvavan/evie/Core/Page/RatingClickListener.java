package au.com.welvavan.evie.Core.Page;

import android.view.View;

class RatingClickListener implements View.OnClickListener {

    final MenuPage owner;

    RatingClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showRatingDialog();
    }
}
