/*
 * Answers read-only questions about the content tables module, module_field, module_link and
 * menu_item, each as a list of Session id pairs. Every query goes through query(), which binds all
 * arguments as strings and builds each Session from the first two columns, so every SELECT names
 * the module id before the template id, target columns included when reading links. A failed query
 * is logged and yields whatever rows were read. Several methods climb the parent chain through
 * getParent, capped at MAX_DEPTH steps.
 */
package au.com.welvavan.evie.Models.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.FilterItem;

import java.util.ArrayList;

public final class DataStore {

    /**
     * The template that getSessionKey climbs toward.
     */
    private static final int DAY_TEMPLATE = 21;
    /**
     * The field whose value findModuleId matches.
     */
    private static final int REFERENCE_FIELD = 99;
    /**
     * Caps the upward walks at 8 steps, so even a chain of parent links that loops back on itself
     * ends.
     */
    private static final int MAX_DEPTH = 8;

    private DataStore() {
    }

    private static ArrayList<Session> query(Context context, String sql, Object... args) {
        ArrayList<Session> list = new ArrayList<>();
        // rawQuery binds text only, so each argument is turned into a string, e.g. 21 becomes
        // "21".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        try {
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(sql, values);
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the module id and column 1 the template id, the order
                    // getPrimarySession also uses when it calls new Session(moduleId, templateId).
                    list.add(new Session(cursor.getInt(0), cursor.getInt(1)));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ex) {
            // Rows read before the failure stay in the list.
            AppLog.error("Content query failed: " + ex.getMessage());
        }
        return list;
    }

    public static ArrayList<SessionEntry> getMenuItems(Context context) {
        ArrayList<SessionEntry> entries = new ArrayList<>();
        for (Session page : query(context,
                "SELECT module_id, template_id FROM menu_item ORDER BY position")) {
            entries.add(new SessionEntry(page, page));
        }
        return entries;
    }

    public static int findModuleId(Context context, String reference) {
        // The reference is trimmed and compared without case, so " ABC " finds a stored "abc";
        // null counts as an empty string, and no match gives 0.
        ArrayList<Session> found = query(context,
                "SELECT module_id, template_id FROM module_field WHERE field_id = ? AND value = ? COLLATE NOCASE LIMIT 1",
                REFERENCE_FIELD, reference == null ? "" : reference.trim());
        return found.isEmpty() ? 0 : found.get(0).getModuleId();
    }

    public static ArrayList<Session> getChildren(Context context, int templateId, int moduleId, int childTemplateId) {
        // A parent's children of one template, by position with module id breaking ties.
        return query(context,
                "SELECT module_id, template_id FROM module WHERE parent_template_id = ? AND parent_module_id = ?"
                        + " AND template_id = ? ORDER BY position, module_id",
                templateId, moduleId, childTemplateId);
    }

    public static ArrayList<Session> getItems(Context context, int parentTemplateId, int templateId) {
        // Matches any parent module of the given template, unlike getChildren.
        return query(context,
                "SELECT module_id, template_id FROM module WHERE parent_template_id = ? AND template_id = ?"
                        + " ORDER BY position, module_id",
                parentTemplateId, templateId);
    }

    public static ArrayList<Session> getModules(Context context, int templateId, int moduleId) {
        // Every template under one parent, ordered by position, then template id, then module id.
        return query(context,
                "SELECT module_id, template_id FROM module WHERE parent_template_id = ? AND parent_module_id = ?"
                        + " ORDER BY position, template_id, module_id",
                templateId, moduleId);
    }

    public static ArrayList<Session> getFilteredItems(
            Context context, int childTemplateId, int templateId, int moduleId, ArrayList<FilterItem> filters
    ) {
        // A child is kept when it links to any filter, e.g. with filters A and B a child linked
        // only to B passes; an empty filter list keeps nothing.
        ArrayList<Session> items = new ArrayList<>();
        for (Session child : getChildren(context, templateId, moduleId, childTemplateId)) {
            for (FilterItem filter : filters) {
                ArrayList<Session> link = query(context,
                        "SELECT target_module_id, target_template_id FROM module_link WHERE template_id = ?"
                                + " AND module_id = ? AND target_template_id = ? AND target_module_id = ? LIMIT 1",
                        child.getTemplateId(), child.getModuleId(), filter.templateId, filter.id);
                if (!link.isEmpty()) {
                    items.add(child);
                    // Stops at the first matching filter so a child is added once and the
                    // remaining filters are not queried.
                    break;
                }
            }
        }
        return items;
    }

    public static ArrayList<Session> getLinkedItems(Context context, int templateId, int moduleId, int targetTemplateId) {
        // Follows links forward and returns their targets of one template, in link position order.
        return query(context,
                "SELECT target_module_id, target_template_id FROM module_link WHERE template_id = ? AND module_id = ?"
                        + " AND target_template_id = ? ORDER BY position, target_module_id",
                templateId, moduleId, targetTemplateId);
    }

    public static ArrayList<Session> getRelatedItems(Context context, int templateId, int moduleId, int targetTemplateId) {
        // Children come first; items of targetTemplateId that link to this one are appended after
        // them.
        ArrayList<Session> related = getChildren(context, templateId, moduleId, targetTemplateId);
        for (Session linker : query(context,
                "SELECT module_id, template_id FROM module_link WHERE target_template_id = ? AND target_module_id = ?"
                        + " AND template_id = ? ORDER BY position, module_id",
                templateId, moduleId, targetTemplateId)) {
            boolean known = false;
            for (Session item : related) {
                // Only module ids are compared, since both lists hold targetTemplateId items; a
                // child that also links here appears once.
                if (item.getModuleId() == linker.getModuleId()) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                related.add(linker);
            }
        }
        return related;
    }

    public static Session find(Context context, int templateId, int moduleId) {
        ArrayList<Session> found = query(context,
                "SELECT module_id, template_id FROM module WHERE template_id = ? AND module_id = ?",
                templateId, moduleId);
        // Null when no such module row exists.
        return found.isEmpty() ? null : found.get(0);
    }

    public static Session getParent(Context context, int templateId, int moduleId) {
        // A parent template id of 0 or less counts as no parent, so a top-level item gives null.
        ArrayList<Session> parent = query(context,
                "SELECT parent_module_id, parent_template_id FROM module WHERE template_id = ? AND module_id = ?"
                        + " AND parent_template_id > 0",
                templateId, moduleId);
        return parent.isEmpty() ? null : parent.get(0);
    }

    public static ArrayList<Session> getSessions(Context context, int templateId, int flagFieldId) {
        // Only modules whose flag field holds exactly the text '1' are returned.
        return query(context,
                "SELECT m.module_id, m.template_id FROM module m JOIN module_field f ON f.template_id = m.template_id"
                        + " AND f.module_id = m.module_id WHERE m.template_id = ? AND f.field_id = ? AND f.value = '1'"
                        + " ORDER BY m.position, m.module_id",
                templateId, flagFieldId);
    }

    public static ArrayList<Integer> getSessionIds(Context context, int templateId) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Session session : query(context,
                "SELECT module_id, template_id FROM module WHERE template_id = ? ORDER BY position, module_id",
                templateId)) {
            // Keeps module ids only, in position order.
            ids.add(session.getModuleId());
        }
        return ids;
    }

    public static Session getSessionKey(Context context, Session session) {
        // Climbs until a DAY_TEMPLATE item is reached; e.g. an entry whose parent is a group
        // inside a day returns that day after two steps, and a day returns itself.
        Session day = session;
        for (int depth = 0; depth < MAX_DEPTH && day.getTemplateId() != DAY_TEMPLATE; depth++) {
            Session parent = getParent(context, day.getTemplateId(), day.getModuleId());
            if (parent == null) {
                // The chain ended without a day, so the starting item stands for itself.
                return session;
            }
            day = parent;
        }
        // The loop can also stop at MAX_DEPTH, so the template is checked once more.
        return day.getTemplateId() == DAY_TEMPLATE ? day : session;
    }

    public static String getInjectedImage(Context context, int templateId, int moduleId) {
        AppConfig config = AppConfig.getInstance(context);
        // The search starts at the parent, not the item, and takes the nearest ancestor's image in
        // slot 1.
        Session parent = getParent(context, templateId, moduleId);
        for (int depth = 0; depth < MAX_DEPTH && parent != null; depth++) {
            String image = config.getImageName(parent.getTemplateId(), parent.getModuleId(), 1);
            if (!TextUtils.isEmpty(image)) {
                return image;
            }
            parent = getParent(context, parent.getTemplateId(), parent.getModuleId());
        }
        // No ancestor within 8 levels has an image.
        return "";
    }

    public static String getHeaderImage(Context context, int templateId, int moduleId) {
        String image = AppConfig.getInstance(context).getImageName(templateId, moduleId, 1);
        // The item's own image wins; otherwise the nearest ancestor's, or "" when none has one.
        return TextUtils.isEmpty(image) ? getInjectedImage(context, templateId, moduleId) : image;
    }

    // the questions (template 202) of a form
    public static ArrayList<Session> getFeedbackItems(Context context, int templateId, int moduleId) {
        return getChildren(context, templateId, moduleId, 202);
    }

    // the row an item belongs to, or the item itself at the top
    public static Session getPrimarySession(Context context, int templateId, int moduleId) {
        Session parent = getParent(context, templateId, moduleId);
        return parent == null ? new Session(moduleId, templateId) : parent;
    }

    // true when the item is for signed-in people only (field 4)
    public static boolean hasAccess(Context context, int templateId, int moduleId) {
        return AppConfig.getInstance(context).getFlag(templateId, moduleId, 4);
    }

    // a day's entries in one category (template 5)
    public static ArrayList<Session> loadForFilter(Context context, int linkedTemplateId, int templateId, int moduleId, int filterId) {
        // The join keeps only children of the given parent and template that hold a link to module
        // filterId of template 5.
        return query(context,
                "SELECT m.module_id, m.template_id FROM module m JOIN module_link l ON l.template_id = m.template_id"
                        + " AND l.module_id = m.module_id WHERE m.parent_template_id = ? AND m.parent_module_id = ?"
                        + " AND m.template_id = ? AND l.target_template_id = 5 AND l.target_module_id = ?"
                        + " ORDER BY m.position, m.module_id",
                templateId, moduleId, linkedTemplateId, filterId);
    }
}
