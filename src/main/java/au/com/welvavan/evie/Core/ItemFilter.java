/*
 * Groups sessions into labelled sections by the first category linked to each.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.SessionGroup;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ItemFilter {

    private ItemFilter() {
    }

    // one group per category (template 5) in order of first use; items without one form the last group
    public static ArrayList<SessionGroup> groupItems(Context context, ArrayList<Session> items) {
        AppConfig config = AppConfig.getInstance(context);
        LinkedHashMap<Integer, SessionGroup> groups = new LinkedHashMap<>();
        for (Session item : items) {
            ArrayList<Session> categories = DataStore.getLinkedItems(context, item.getTemplateId(), item.getModuleId(), 5);
            // Only the first linked category counts, and 0 stands for none.
            int category = categories.isEmpty() ? 0 : categories.get(0).getModuleId();
            SessionGroup group = groups.get(category);
            if (group == null) {
                // The uncategorised group is titled by text 6, and a category group by field 1 of
                // its own template 5 item.
                group = new SessionGroup(category == 0 ? config.getText(6) : config.getText(5, category, 1));
                groups.put(category, group);
            }
            group.items.add(item);
        }
        // Taking the uncategorised group out and appending it puts it last, whatever its first-use
        // position. For example, items in categories 0, 7, 3 give groups 7, 3, then 0.
        SessionGroup uncategorised = groups.remove(0);
        ArrayList<SessionGroup> result = new ArrayList<>(groups.values());
        if (uncategorised != null) {
            result.add(uncategorised);
        }
        return result;
    }
}
