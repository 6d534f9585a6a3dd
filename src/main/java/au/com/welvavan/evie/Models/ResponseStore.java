/*
 * Records whether a form for one item, referring to another item, was submitted, by storing the
 * string "1" in a device setting whose key is scoped to the current project.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

public final class ResponseStore {

    private ResponseStore() {
    }

    private static String key(Context context, int templateId, int moduleId, int refTemplateId, int refModuleId) {
        // Joins the project id and both template/module pairs with underscores, so each referring
        // pair is tracked separately; project 7 with 3, 12, 4, 9 gives
        // KEY_FORM_SUBMITTED_7_3_12_4_9.
        return "KEY_FORM_SUBMITTED_" + DeviceUtils.getProjectId(context) + "_" + templateId + "_" + moduleId
                + "_" + refTemplateId + "_" + refModuleId;
    }

    public static boolean hasSubmitted(Context context, int templateId, int moduleId, int refTemplateId, int refModuleId) {
        // Any stored value other than "1", including none at all, reads as not submitted.
        return "1".equals(DeviceUtils.getString(context, key(context, templateId, moduleId, refTemplateId, refModuleId)));
    }

    public static void markSubmitted(Context context, int templateId, int moduleId, int refTemplateId, int refModuleId) {
        DeviceUtils.setString(context, key(context, templateId, moduleId, refTemplateId, refModuleId), "1");
    }
}
