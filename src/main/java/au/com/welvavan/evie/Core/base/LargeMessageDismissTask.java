/*
 * Delayed dismissal of the activity's large message.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class LargeMessageDismissTask implements Runnable {

    final BaseActivity screen;
    final View wrapper;

    LargeMessageDismissTask(BaseActivity screen, View wrapper) {
        this.screen = screen;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        // If the wrapper has already been detached, the message is gone and nothing is dismissed a
        // second time.
        if (wrapper.getParent() == null) return;
        screen.dismissLargeMessage();
    }
}
