/*
 * Runs once before the owner's content layout next draws: it unregisters itself first, then raises
 * the subheader above its siblings.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ProfilePage owner;

    PreDrawListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        owner.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.subheader.bringToFront();
        return true;
    }
}
