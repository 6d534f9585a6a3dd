/*
 * Finds the banner for a page by climbing its parent chain until some page has a linked item of
 * template 6.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

public final class BannerLookup {

    private static final int BANNER_TEMPLATE = 6;
    private static final int MAX_DEPTH = 8;

    private BannerLookup() {
    }

    public static int findBanner(Context context, int templateId, int moduleId) {
        Session page = new Session(moduleId, templateId);
        // Checks the start page and then up to seven ancestors, stopping early when getParent
        // returns null; with no banner on any of them the result is 0. The Session constructor
        // above takes the module id first.
        for (int depth = 0; depth < MAX_DEPTH && page != null; depth++) {
            ArrayList<Session> banners = DataStore.getLinkedItems(
                    context, page.getTemplateId(), page.getModuleId(), BANNER_TEMPLATE);
            if (!banners.isEmpty()) {
                return banners.get(0).getModuleId();
            }
            page = DataStore.getParent(context, page.getTemplateId(), page.getModuleId());
        }
        return 0;
    }
}
