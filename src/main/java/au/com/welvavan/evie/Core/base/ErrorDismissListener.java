package au.com.welvavan.evie.Core.base;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {

    final BaseActivity screen;

    ErrorDismissListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        screen.messageDialog = null;
    }
}
