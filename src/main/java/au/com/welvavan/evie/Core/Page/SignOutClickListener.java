/*
 * Click handler that asks the menu page to show its sign-out confirmation instead of signing out
 * directly.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class SignOutClickListener implements View.OnClickListener {

    final MenuPage owner;

    SignOutClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showLogoutConfirm();
    }
}
