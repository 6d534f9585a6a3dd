/*
 * Passes the Integer tag of a tapped view to the screen's handleAction; views tagged with anything
 * else, or untagged, are ignored.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class ActionTagClickListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    ActionTagClickListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Integer) {
            screen.handleAction((Integer) view.getTag());
        }
    }
}
