/*
 * Runnable that binds the screen's contentLayout when it is present and logs any exception instead
 * of throwing. Unlike MainViewRunnable, it does no animation and no status fetch.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.AppLog;

class TabViewRunnable implements Runnable {

    final BaseLayoutFragment screen;

    TabViewRunnable(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        if (screen.contentLayout != null) {
            try {
                screen.bindLayout(screen.contentLayout);
            } catch (Exception ex) {
                AppLog.log("Unable to build Main View in Tab:" + ex.getMessage());
            }
        }
    }
}
