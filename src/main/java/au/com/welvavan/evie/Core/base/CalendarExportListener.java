/*
 * Click handler that opens a calendar page built from the cached items of the fragment's template
 * and module, and pushes that page onto the fragment's page stack.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.pages.CalendarPage;

class CalendarExportListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    CalendarExportListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        CalendarPage calendar = new CalendarPage();
        // The cached items are read with selector 2, and the same 2 goes to configure; config key
        // 1 for the same template and module supplies the third argument.
        calendar.configure(CacheStore.getItems(screen.getTemplateId(), screen.getModuleId(), 2), 2, AppConfig.getInstance(screen.getContext()).getValue(screen.getTemplateId(), screen.getModuleId(), 1));
        screen.getPageModel().pushPage(calendar, screen.nestingLevel, true);
    }
}
