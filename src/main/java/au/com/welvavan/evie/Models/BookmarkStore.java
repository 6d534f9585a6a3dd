/*
 * Keeps a set of bookmarked public ids in the profile_bookmark table of ProjectDatabase, with
 * check, set or clear, and list operations.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class BookmarkStore {

    private BookmarkStore() {
    }

    public static boolean isBookmarked(Context context, String publicId) {
        // String.valueOf turns a null id into the text "null", so a null id is never bound as a
        // value.
        return ProjectDatabase.get(context).queryInt(
                "SELECT COUNT(*) FROM profile_bookmark WHERE public_id = ?", String.valueOf(publicId)) > 0;
    }

    public static void setBookmarked(Context context, String publicId, boolean bookmarked) {
        if (bookmarked) {
            // OR IGNORE skips the insert without error when a table constraint rejects it.
            ProjectDatabase.get(context).getWritableDatabase().execSQL(
                    "INSERT OR IGNORE INTO profile_bookmark (public_id) VALUES (?)", new Object[]{publicId});
        } else {
            // Removes every row with this id.
            ProjectDatabase.get(context).getWritableDatabase().execSQL(
                    "DELETE FROM profile_bookmark WHERE public_id = ?", new Object[]{publicId});
        }
    }

    /**
     * Returns ids in ascending order; it never returns null.
     */
    public static ArrayList<String> getBookmarks(Context context) {
        ArrayList<String> bookmarks = new ArrayList<>();
        try {
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(
                    "SELECT public_id FROM profile_bookmark ORDER BY public_id", null);
            try {
                while (cursor.moveToNext()) {
                    bookmarks.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ex) {
            AppLog.error("Profile bookmarks unreadable: " + ex.getMessage());
        }
        return bookmarks;
    }
}
