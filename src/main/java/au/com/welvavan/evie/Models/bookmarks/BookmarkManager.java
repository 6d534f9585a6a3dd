/*
 * Keeps per-item bookmark flags in the user_state table of the project database, keyed by template
 * id and module id. Reads go through queryInt or the ids helper, and writes go through
 * setUserState with a bookmarked column assignment. A flag counts as set only when the stored
 * value is 1.
 */
package au.com.welvavan.evie.Models.bookmarks;

import android.content.Context;
import android.database.Cursor;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.SubmitListener;

import java.util.ArrayList;
import java.util.HashSet;

public final class BookmarkManager {

    private BookmarkManager() {
    }

    public static boolean isBookmarked(Context context, SubmitListener item) {
        // Any stored value other than 1 reads as not bookmarked.
        return ProjectDatabase.get(context).queryInt(
                "SELECT bookmarked FROM user_state WHERE template_id = ? AND module_id = ?",
                String.valueOf(item.getTemplateId()), String.valueOf(item.getModuleId())) == 1;
    }

    public static void setBookmarked(Context context, SubmitListener item, boolean bookmarked) {
        // true stores 1 and false stores 0 in the item's row.
        ProjectDatabase.get(context).setUserState(item.getTemplateId(), item.getModuleId(), "bookmarked = ?", bookmarked ? 1 : 0);
    }

    public static HashSet<Integer> getBookmarkedIds(Context context, int templateId) {
        // Module ids of the bookmarked items in one template; the set does not keep the query's
        // order.
        return new HashSet<>(ids(context,
                "SELECT module_id FROM user_state WHERE template_id = ? AND bookmarked = 1 ORDER BY module_id",
                String.valueOf(templateId)));
    }

    public static ArrayList<Integer> getModules(Context context) {
        // The distinct template ids, ascending, that hold at least one bookmark.
        return ids(context,
                "SELECT DISTINCT template_id FROM user_state WHERE bookmarked = 1 ORDER BY template_id");
    }

    private static ArrayList<Integer> ids(Context context, String sql, String... args) {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            // A failing query is logged and returns whatever ids were read so far, possibly none,
            // instead of throwing.
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row fails.
                cursor.close();
            }
        } catch (RuntimeException ex) {
            AppLog.error("Bookmarks unreadable: " + ex.getMessage());
        }
        return ids;
    }

    // a locked item (flag field 230) keeps its bookmarks as they are
    public static boolean isLocked(Context context, SubmitListener item) {
        return AppConfig.getInstance(context).getItemFlag(item, 230);
    }
}
