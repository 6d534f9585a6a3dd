/*
 * Runnable that binds the screen's contentLayout, fades in a hidden header image and slides in a
 * hidden subheader when animations are enabled, then marks the screen animated in and calls
 * fetchStatus.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

class MainViewRunnable implements Runnable {

    final BaseLayoutFragment screen;

    MainViewRunnable(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        if (screen.contentLayout != null) {
            // A binding failure is logged and swallowed, so the animations and fetchStatus below
            // still run.
            try {
                screen.bindLayout(screen.contentLayout);
            } catch (Exception ex) {
                AppLog.log("Unable to build Main View:" + ex.getMessage());
            }
        }

        if (screen.headerImage != null) {
            if (screen.headerImage.getView().getVisibility() == View.INVISIBLE && DeviceUtils.animationsEnabled()) {
                DeviceUtils.fadeIn(screen.headerImage.getView());
            }
        }

        if (screen.subheader != null) {
            if (screen.subheader.getVisibility() == View.INVISIBLE && DeviceUtils.animationsEnabled()) {
                DeviceUtils.slideIn(screen.subheader);
            }
        }

        // Set on every run, even when binding failed or nothing was animated.
        screen.animatedIn = true;
        screen.fetchStatus();
    }
}
