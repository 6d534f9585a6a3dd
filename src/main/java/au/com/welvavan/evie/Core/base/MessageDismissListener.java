/*
 * Click handler that dismisses the activity's large message at once.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class MessageDismissListener implements View.OnClickListener {

    final BaseActivity screen;

    MessageDismissListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.dismissLargeMessage();
    }
}
