/*
 * Confirm-button handler for the sign-out dialog.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class SignOutConfirmListener implements View.OnClickListener {

    final MenuPage owner;
    final MessageDialog dialog;

    SignOutConfirmListener(MenuPage owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before signOut runs, so it is closed whatever the sign-out then
        // does to the page.
        dialog.dismiss();
        owner.signOut();
    }
}
