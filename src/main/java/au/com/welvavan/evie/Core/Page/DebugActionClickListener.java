/*
 * Click handler that has the about page show copy feedback on the tapped view.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class DebugActionClickListener implements View.OnClickListener {

    final AboutFragment owner;

    DebugActionClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showCopyFeedback(view);
    }
}
