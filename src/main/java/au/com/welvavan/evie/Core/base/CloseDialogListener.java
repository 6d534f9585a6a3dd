/*
 * Click handler that dismisses the screen's message dialog when one is open; with no dialog the
 * click does nothing.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    final BaseActivity screen;

    CloseDialogListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (screen.messageDialog != null) {
            screen.messageDialog.dismiss();
        }
    }
}
