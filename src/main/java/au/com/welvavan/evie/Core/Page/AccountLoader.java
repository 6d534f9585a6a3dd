package au.com.welvavan.evie.Core.Page;

import android.app.Activity;

import au.com.welvavan.evie.Core.ItemLoader;

class AccountLoader {

    final MenuPage owner;

    AccountLoader(MenuPage owner, Activity activity) {
        this.owner = owner;
        ItemLoader.openPage(activity, owner.getPageModel(), 70, 1, null, owner, owner.nestingLevel, 0);
    }
}
