/*
 * Looks up the id stored for a template and module through AppConfig, always reading field 0.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

public final class ProjectStore {

    private static final int ID_FIELD = 0;

    private ProjectStore() {
    }

    public static int getId(Context context, int templateId, int moduleId) {
        return AppConfig.getInstance(context).getInt(templateId, moduleId, ID_FIELD);
    }
}
