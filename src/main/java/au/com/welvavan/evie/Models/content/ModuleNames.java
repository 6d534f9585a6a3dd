/*
 * Finds a template's display name by taking the module of its first menu item by position and
 * reading that module's field 1 from AppConfig.
 */
package au.com.welvavan.evie.Models.content;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ProjectDatabase;

public final class ModuleNames {

    private ModuleNames() {
    }

    public static String getName(Context context, int templateId) {
        int moduleId = ProjectDatabase.get(context).queryInt(
                "SELECT module_id FROM menu_item WHERE template_id = ? ORDER BY position LIMIT 1",
                String.valueOf(templateId));
        return AppConfig.getInstance(context).getString(templateId, moduleId, 1);
    }
}
