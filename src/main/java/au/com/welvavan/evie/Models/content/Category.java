/*
 * A category filter item whose template id is fixed at 5, plus a query that finds the categories
 * linked from the children of one item.
 */
package au.com.welvavan.evie.Models.content;

import android.content.Context;
import android.database.Cursor;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.FilterItem;

import java.util.ArrayList;

public class Category extends FilterItem {

    private static final int CATEGORY_TEMPLATE = 5;

    public Category(int id) {
        this.templateId = CATEGORY_TEMPLATE;
        this.id = id;
    }

    public static ArrayList<FilterItem> getCategories(Context context, int templateId, int moduleId) {
        ArrayList<FilterItem> categories = new ArrayList<>();
        try {
            // Joins each child module of the given parent to its links and keeps the distinct link
            // targets in template 5, ascending. Two children both linked to category 8 yield a
            // single Category(8).
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(
                    "SELECT DISTINCT l.target_module_id FROM module m JOIN module_link l"
                            + " ON l.template_id = m.template_id AND l.module_id = m.module_id"
                            + " WHERE m.parent_template_id = ? AND m.parent_module_id = ? AND l.target_template_id = ?"
                            + " ORDER BY l.target_module_id",
                    new String[]{String.valueOf(templateId), String.valueOf(moduleId), String.valueOf(CATEGORY_TEMPLATE)});
            try {
                while (cursor.moveToNext()) {
                    categories.add(new Category(cursor.getInt(0)));
                }
            } finally {
                // Closing in finally releases the cursor even if building a Category fails.
                cursor.close();
            }
        } catch (RuntimeException ex) {
            // Database errors are logged and return the categories read so far, possibly an empty
            // list.
            AppLog.error("Categories unreadable: " + ex.getMessage());
        }
        return categories;
    }
}
