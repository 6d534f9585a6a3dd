/*
 * On click, collects the CacheStore entries fetched with third argument 2, then 3, then 7, and
 * pushes a CalendarPage built from that combined list, with 2 and a title from config text 57,
 * onto the page stack at the menu's nesting level.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.pages.CalendarPage;

import java.util.ArrayList;

class DownloadsClickListener implements View.OnClickListener {

    final MenuPage owner;

    DownloadsClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ArrayList<CacheEntry> saved = CacheStore.getItems(0, 0, 2);
        saved.addAll(CacheStore.getItems(0, 0, 3));
        saved.addAll(CacheStore.getItems(0, 0, 7));

        CalendarPage page = new CalendarPage();
        page.configure(saved, 2, AppConfig.getInstance(owner.getActivity()).getText(57));
        owner.getPageModel().pushPage(page, owner.nestingLevel, true);
    }
}
