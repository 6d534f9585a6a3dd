/*
 * Makes the back key close the menu's host.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener {

    final MenuPage owner;

    MenuKeyListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Both key down and key up are consumed, but only the release closes the host, so one
        // press closes it once.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            owner.closeHost();
        }
        return true;
    }
}
