/*
 * On click, asks the owning menu page to show its rating dialog.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class FeatureClickListener implements View.OnClickListener {

    final MenuPage owner;

    FeatureClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showRatingDialog();
    }
}
