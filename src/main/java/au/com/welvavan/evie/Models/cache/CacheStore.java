/*
 * Reads and writes key, type and value rows of the cache table in ProjectDatabase. Instance
 * methods use the helper fetched at construction, put and clear fetch it from a Context, and
 * getItems uses ProjectDatabase.current(), giving an empty list before any helper exists. Item
 * keys take the form "templateId-moduleId". Rows of type SOCIAL record granted social permissions,
 * and the row under SOCIAL_KEY is what marks them as granted.
 */
package au.com.welvavan.evie.Models.cache;

import android.content.Context;
import android.database.Cursor;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.SubmitListener;

import java.util.ArrayList;
import java.util.Locale;

public class CacheStore {

    // the social permissions the person granted, one row each
    public static final int SOCIAL = 9;
    public static final String SOCIAL_KEY = "social";

    private final ProjectDatabase database;

    public CacheStore(Context context) {
        database = ProjectDatabase.get(context);
    }

    public CacheEntry get(String key, int type) {
        ArrayList<CacheEntry> found = query(database,
                "SELECT cache_key, type, value FROM cache WHERE cache_key = ? AND type = ?",
                key, String.valueOf(type));
        // With several matches the first is returned; none gives null.
        return found.isEmpty() ? null : found.get(0);
    }

    public int count(int type) {
        return database.queryInt("SELECT COUNT(*) FROM cache WHERE type = ?", String.valueOf(type));
    }

    /**
     * The key depends only on the item's ids, e.g. template 3 and module 12 give "3-12".
     */
    public static String keyFor(SubmitListener item, int type) {
        return itemKey(item.getTemplateId(), item.getModuleId());
    }

    public boolean isGranted() {
        return get(SOCIAL_KEY, SOCIAL) != null;
    }

    /**
     * Values of every SOCIAL row in key order, the one under SOCIAL_KEY included.
     */
    public ArrayList<String> getDetails() {
        ArrayList<String> details = new ArrayList<>();
        for (CacheEntry entry : query(database, "SELECT cache_key, type, value FROM cache WHERE type = ? ORDER BY cache_key",
                String.valueOf(SOCIAL))) {
            details.add(entry.value);
        }
        return details;
    }

    private static String itemKey(int templateId, int moduleId) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale.
        return String.format(Locale.ENGLISH, "%d-%d", templateId, moduleId);
    }

    public static void put(Context context, String key, int type, String value) {
        // OR REPLACE swaps in the new row when it clashes with a stored one on a unique
        // constraint, instead of failing.
        ProjectDatabase.get(context).getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO cache (cache_key, type, value) VALUES (?, ?, ?)",
                new Object[]{key, type, value});
    }

    public static void clear(Context context) {
        // Removes rows of every type, the SOCIAL grants included.
        ProjectDatabase.get(context).getWritableDatabase().execSQL("DELETE FROM cache");
    }

    public static ArrayList<CacheEntry> getItems(int templateId, int moduleId, int type) {
        ProjectDatabase database = ProjectDatabase.current();
        if (database == null) {
            return new ArrayList<>();
        }
        // Both ids zero means every entry of the type, in key order, and no blank entry is added.
        if (templateId == 0 && moduleId == 0) {
            return query(database, "SELECT cache_key, type, value FROM cache WHERE type = ? ORDER BY cache_key",
                    String.valueOf(type));
        }
        ArrayList<CacheEntry> entries = query(database, "SELECT cache_key, type, value FROM cache WHERE cache_key = ? AND type = ?",
                itemKey(templateId, moduleId), String.valueOf(type));
        // an item without a stored entry gets a blank one, so that its page can write it
        if (entries.isEmpty()) {
            entries.add(new CacheEntry(itemKey(templateId, moduleId), type, ""));
        }
        return entries;
    }

    private static ArrayList<CacheEntry> query(ProjectDatabase database, String sql, String... args) {
        ArrayList<CacheEntry> entries = new ArrayList<>();
        try {
            Cursor cursor = database.getReadableDatabase().rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    entries.add(new CacheEntry(cursor.getString(0), cursor.getInt(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ex) {
            AppLog.error("Cache unreadable: " + ex.getMessage());
        }
        return entries;
    }
}
