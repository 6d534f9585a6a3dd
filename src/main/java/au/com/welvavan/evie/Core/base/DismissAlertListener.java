package au.com.welvavan.evie.Core.base;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnDismissListener {

    final BaseActivity screen;

    DismissAlertListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        screen.messageDialog = null;
    }
}
