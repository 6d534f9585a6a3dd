/*
 * Reads and updates the local project database's sync state: stored versions, batches of SQL from
 * a sync response, and the last-sync time per project.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataSync {

    /**
     * Returns data, schema and language versions in that order; each stays -1 when the version
     * table is empty or cannot be read.
     */
    public static int[] getVersions(Context context) {
        int[] versions = new int[]{-1, -1, -1};
        try {
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(
                    "SELECT data_version, schema_version, language_version FROM version LIMIT 1", null);
            try {
                if (cursor.moveToFirst()) {
                    versions[0] = cursor.getInt(0);
                    versions[1] = cursor.getInt(1);
                    versions[2] = cursor.getInt(2);
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ex) {
            AppLog.error("No version information: " + ex.getMessage());
        }
        return versions;
    }

    /**
     * All commands run in one transaction. If any command throws, setTransactionSuccessful is
     * skipped, endTransaction rolls back every command in the batch, and the exception reaches the
     * caller.
     */
    public static void applySqlCommands(Context context, JSONArray sqlCommands) {
        SQLiteDatabase db = ProjectDatabase.get(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < sqlCommands.length(); i++) {
                // optString gives an empty string for a missing entry, and such entries and blank
                // ones are skipped.
                String command = sqlCommands.optString(i, "").trim();
                if (command.length() > 0) {
                    db.execSQL(command);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void markSynced(Context context) {
        // Records local device time, keyed by the current project id, so each project keeps its
        // own last-sync value.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        DeviceUtils.setString(context, "KEY_LAST_SYNC_" + DeviceUtils.getProjectId(context), now);
    }
}
