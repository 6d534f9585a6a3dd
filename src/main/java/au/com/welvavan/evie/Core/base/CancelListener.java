package au.com.welvavan.evie.Core.base;

import android.view.View;

class CancelListener implements View.OnClickListener {

    final BaseActivity screen;

    CancelListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (screen.messageDialog != null) {
            screen.messageDialog.dismiss();
        }
    }
}
