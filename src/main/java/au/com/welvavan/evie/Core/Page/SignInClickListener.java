/*
 * Opens the owning menu page's sign-in dialog when its view is tapped.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class SignInClickListener implements View.OnClickListener {

    final MenuPage owner;

    SignInClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showSignInDialog();
    }
}
