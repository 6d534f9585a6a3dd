/*
 * Deletes files from the app cache directory by age and exposes a fixed push id.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import java.io.File;

public final class CacheCleaner {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long MAX_AGE = 24L * 60 * 60 * 1000;

    // the id this device receives push messages under; this build registers for none
    private static String pushId = "None";

    public static String getPushId() {
        return pushId;
    }

    public static void clean(Context context) {
        int removed = delete(context.getCacheDir(), System.currentTimeMillis() - MAX_AGE);
        AppLog.debug("Cache clean removed " + removed + " files");
    }

    public static void clear(Context context) {
        // Long.MAX_VALUE as the cutoff makes every file older, so all files are removed.
        int removed = delete(context.getCacheDir(), Long.MAX_VALUE);
        AppLog.debug("Cache clear removed " + removed + " files");
    }

    /**
     * Returns only the count of deleted files; a subdirectory is removed once it is empty after
     * its own pass but is not counted. A missing or unlistable directory counts as 0.
     */
    private static int delete(File dir, long olderThan) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        int removed = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                removed += delete(file, olderThan);
                String[] left = file.list();
                if (left != null && left.length == 0) {
                    file.delete();
                }
            } else if (file.lastModified() < olderThan && file.delete()) {
                removed++;
            }
        }
        return removed;
    }
}
