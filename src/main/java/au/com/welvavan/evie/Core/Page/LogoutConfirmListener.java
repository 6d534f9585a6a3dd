/*
 * Confirm button of the sign-out dialog: it dismisses the dialog first, then signs the page out.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class LogoutConfirmListener implements View.OnClickListener {

    final InteractiveSessionsPage owner;
    final MessageDialog dialog;

    LogoutConfirmListener(InteractiveSessionsPage owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.signOut();
    }
}
