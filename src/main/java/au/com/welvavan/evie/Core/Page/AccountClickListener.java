/*
 * Click handler that opens the item with template 70, module 1 from the menu page, with no
 * payload.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class AccountClickListener implements View.OnClickListener {

    final MenuPage owner;

    AccountClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openItem(70, 1, null);
    }
}
