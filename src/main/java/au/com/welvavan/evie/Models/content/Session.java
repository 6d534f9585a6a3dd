/*
 * Carries a content item's module and template ids, fixed at construction, plus lists for nested
 * sessions. It tells whether comments are on for an item by reading one flag field from the shared
 * app configuration. getId and getType return the same values as getModuleId and getTemplateId.
 */
package au.com.welvavan.evie.Models.content;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.data.SubmitListener;

import java.util.ArrayList;

public class Session implements ContentItem {

    /**
     * Field number passed to getItemFlag; both comment checks read only this field.
     */
    private static final int COMMENTS_FIELD = 220;

    private final int moduleId;
    private final int templateId;

    public ArrayList<Session> children = new ArrayList<>();
    public ArrayList<Session> items = new ArrayList<>();
    /**
     * Unlike the two lists above, this one stays null until something assigns it.
     */
    public ArrayList<Session> entry;

    public Session(int moduleId, int templateId) {
        this.moduleId = moduleId;
        this.templateId = templateId;
    }

    @Override
    public int getTemplateId() {
        return templateId;
    }

    @Override
    public int getModuleId() {
        return moduleId;
    }

    public int getId() {
        return moduleId;
    }

    public int getType() {
        return templateId;
    }

    public static boolean commentsEnabled(Context context, SubmitListener item) {
        return AppConfig.getInstance(context).getItemFlag(item, COMMENTS_FIELD);
    }

    public static boolean hasComments(Context context, SubmitListener item) {
        return commentsEnabled(context, item);
    }
}
