/*
 * Clears the activity's messageDialog field whenever the dialog this is attached to is dismissed.
 */
package au.com.welvavan.evie.Core.base;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final BaseActivity screen;

    DismissListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        screen.messageDialog = null;
    }
}
