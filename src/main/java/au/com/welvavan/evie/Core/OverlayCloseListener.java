/*
 * Click handler that finishes the owning achievement overlay.
 */
package au.com.welvavan.evie.Core;

import android.view.View;

class OverlayCloseListener implements View.OnClickListener {

    final CoreAchievementOverlay owner;

    OverlayCloseListener(CoreAchievementOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}
