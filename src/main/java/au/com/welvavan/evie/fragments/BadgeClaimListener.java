/*
 * Passes a click on to the owning badge fragment's claimBadge.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

class BadgeClaimListener implements View.OnClickListener {

    final BadgeFragment owner;

    BadgeClaimListener(BadgeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.claimBadge();
    }
}
