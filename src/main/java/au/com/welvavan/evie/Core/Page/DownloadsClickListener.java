package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.pages.CalendarPage;

class DownloadsClickListener implements View.OnClickListener {

    final MenuPage owner;

    DownloadsClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        CalendarPage saved = new CalendarPage();
        saved.configure(CacheStore.getItems(0, 0, 2), 2, AppConfig.getInstance(owner.t()).getText(57));
        owner.getPageModel().pushPage(saved, owner.nestingLevel, true);
    }
}
