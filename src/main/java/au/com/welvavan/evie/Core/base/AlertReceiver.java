/*
 * Hands each received broadcast intent to the activity's handleIntent.
 */
package au.com.welvavan.evie.Core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlertReceiver extends BroadcastReceiver {

    final BaseActivity screen;

    AlertReceiver(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        screen.handleIntent(intent, false);
        // Ordered broadcasts are aborted, so receivers later in the order never see them. Normal
        // broadcasts cannot be aborted.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
